// Stand-in for ShareSDK's authorization page adapter (cn.sharesdk.framework.authorize.AuthorizeAdapter).
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    private boolean logoHidden;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
