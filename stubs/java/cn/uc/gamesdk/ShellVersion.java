// Stand-in for the UC channel SDK's shell version record (cn.uc.gamesdk.ShellVersion): keeps the
// version the shell saved.
package cn.uc.gamesdk;

public class ShellVersion {
	private static String version;

	public static void save(String ver) {
		version = ver;
	}
}
