// Stand-in for the UC channel SDK's log upload (cn.uc.gamesdk.log.LogRemote): there is no channel log
// server here, so nothing is kept to upload.
package cn.uc.gamesdk.log;

public class LogRemote {
	public static void uploadLogFromFile() {
	}
}
