// Stand-in for the device's android.app.wallpaper.WallpaperDescription (API 36): Robolectric 4.18.1's
// WallpaperManager shadow names this type, which the SDK 35 framework jar lacks; without it the
// shadow, and so WallpaperManager, cannot load. Nothing uses it.
package android.app.wallpaper;

/**
 * Empty here, whereas the API 36 class is Parcelable and has a Builder.
 */
public final class WallpaperDescription {
}
