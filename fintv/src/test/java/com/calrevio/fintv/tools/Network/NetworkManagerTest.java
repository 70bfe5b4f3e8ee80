/*
 * Robolectric tests that drive NetworkManager.addJob and the two tools beside it: MemoryCache and
 * the zip path of FileLoader and FileZip. springboardJob builds each job. Its callbacks write into
 * the shared completed and failed slots, which the tests then poll or read. setConnected sets the
 * shadow ConnectivityManager's state before a job is added, so the job is checked against that
 * state. The zip helper writes a real archive into the cache folder, and the loader test damages
 * one by cutting it short.
 */
package com.calrevio.fintv.tools.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.ImageLoader.MemoryCache;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.fintv.tools.file_loader.FileLoader;
import com.calrevio.fintv.tools.file_loader.FileLoaderInterface;
import com.calrevio.fintv.tools.file_loader.FileZip;
import com.calrevio.stubs.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Wi-Fi only on mobile is refused in MainActivityTest; here the other two ways through addJob, the
 * replies it fails or saves, and the tools around it: the image cache, the archive loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest extends AppTestBase {
	/**
	 * Each slot is a one-element array so the anonymous callbacks can store into it. JUnit makes a
	 * new instance for each test, so a test never sees a job left by another.
	 */
	private final NetworkJob[] completed = new NetworkJob[1];
	private final NetworkJob[] failed = new NetworkJob[1];

	@Test
	public void wifiOnlyJobGetsItsReplyOnWifiAndFailsWithNoNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		AppSetting.getSetting(context).setIsOnlyWorkOnWifi(true);
		setConnected(context, ConnectivityManager.TYPE_WIFI, true);
		NetworkManager.getInstance(context).addJob(springboardJob());
		// addJob answers on another thread here, so the test waits for the completion callback
		// before reading the reply.
		Screen.waitUntil(() -> completed[0] != null);
		assertEquals(StandIns.content.base() + "content/springboard.jpg",
				JSONParser.parserSpringboard(new String(completed[0].receiveData)));

		// With Wi-Fi and mobile both disconnected, the job has no network of either kind to run
		// on.
		setConnected(context, ConnectivityManager.TYPE_WIFI, false);
		setConnected(context, ConnectivityManager.TYPE_MOBILE, false);
		NetworkManager.getInstance(context).addJob(springboardJob());
		// The test reads the failure without waiting, so the refusal must be reported before
		// addJob returns.
		assertEquals(NetworkManager.CONNECTION_FAIL, failed[0].failType);
		NetworkJob unheard = springboardJob();
		// With no listener, the job still fails, and the failure shows only in its own failType;
		// addJob must not throw.
		unheard.networkInterface = null;
		NetworkManager.getInstance(context).addJob(unheard);
		assertEquals(NetworkManager.CONNECTION_FAIL, unheard.failType);
		// Only the first job reached the server, so neither refused job made a request.
		assertEquals(1, StandIns.content.requests().size());
	}

	@Test
	public void aPageAfterTheLastFailsWith404() {
		NetworkJob job = springboardJob();
		job.url = NetworkAddress.PROGRAMME_DETAIL(201, "4"); // 22 videos: pages 1 to 3
		NetworkManager.getInstance(RuntimeEnvironment.getApplication()).addJob(job);
		// The test waits for either callback, so it ends whether page 4 succeeds or fails, and the
		// next lines check which one ran.
		Screen.waitUntil(() -> completed[0] != null || failed[0] != null);
		assertNull(completed[0]);
		assertEquals(NetworkManager.CONNECTION_FAIL_404, failed[0].responseCode);
	}

	@Test
	public void aPostedDownloadReplacesTheSavedFile() throws Exception {
		NetworkJob job = springboardJob();
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.isSaveFile = true;
		job.saveFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "springboard.json");
		// Old JSON is written first, so the springboard address can be read back only if the
		// download overwrote the file rather than keeping or adding to it.
		Files.write(job.saveFile.toPath(), "{\"old\":1}".getBytes());
		NetworkManager.getInstance(RuntimeEnvironment.getApplication()).addJob(job);
		Screen.waitUntil(() -> completed[0] != null);
		assertEquals(StandIns.content.base() + "content/springboard.jpg",
				JSONParser.parserSpringboard(new String(Files.readAllBytes(job.saveFile.toPath()))));
	}

	@Test
	public void theImageCacheKeepsToATenthOfTheMemoryClassInBytes() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16);
		// The memory class of 16 is in megabytes: 16 × 1,048,576 = 16,777,216 bytes, and a tenth
		// of that, rounded down, is 1,677,721.
		MemoryCache cache = new MemoryCache(context); // 1,677,721 bytes
		cache.put("first", Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)); // 1,000,000 bytes
		// Each 500 × 500 ARGB_8888 bitmap takes 4 bytes a pixel, so the two together take
		// 2,000,000 bytes. That is over the limit, so the older entry must be dropped.
		cache.put("second", Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
		assertNull(cache.get("first"));
	}

	@Test
	public void anArchiveUnzipsIntoItsFoldersAndOneThatGivesNoFileFailsTheLoader() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// no entries for the folders, only for the file
		File book = zip(context, "book.zip", "book/pages/1.txt");
		// UnZip returns the top folder under the files directory. It creates book and pages on its
		// own, because the archive has no entries for them.
		assertEquals(new File(context.getFilesDir(), "book"), new FileZip(context).UnZip(book));
		assertEquals("book/pages/1.txt",
				new String(Files.readAllBytes(new File(context.getFilesDir(), "book/pages/1.txt").toPath())));

		File cut = zip(context, "cut.zip", "cut.txt");
		// Keeping only the first 40 bytes drops the end of the archive, where a zip keeps its
		// directory, so the file can no longer be read as a whole archive.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 40));
		// The empty archive is valid but yields no file, and the cut one is damaged; the loader
		// must report failure for both.
		for (File archive : new File[] { zip(context, "empty.zip"), cut }) {
			String[] heard = new String[1];
			FileLoader loader = new FileLoader();
			loader.context = context;
			loader.needToUnzip = true;
			loader.filePath = archive.getPath();
			loader.fileLoaderInterface = new FileLoaderInterface() {
				public void downloadProgress(int progress) {
				}

				public void didCompleteFileLoader(FileLoader fileLoader) {
					heard[0] = "completed";
				}

				public void didFailFileLoader(FileLoader fileLoader) {
					heard[0] = "failed";
				}
			};
			// A finished download is played by calling the network callback directly, with
			// needToUnzip set. The loader then unzips filePath and reports to fileLoaderInterface.
			loader.didCompleteNetworkJob(null); // as the download ends
			// The archive's name is the assertion message, so a failure shows which of the two
			// archives got through.
			assertEquals(archive.getName(), "failed", heard[0]);
		}
	}

	/** An archive in the cache folder holding each named file, with its name as its text. */
	private static File zip(Context context, String name, String... files) throws Exception {
		File archive = new File(context.getCacheDir(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
		for (String file : files) {
			out.putNextEntry(new ZipEntry(file));
			out.write(file.getBytes());
		}
		// Closing the stream writes the zip's closing directory. Without it, even the archive with
		// no entries would not be a readable zip.
		out.close();
		return archive;
	}

	/**
	 * The springboard job's callbacks fill the completed and failed slots of this test instance.
	 */
	private NetworkJob springboardJob() {
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.SPRINGBOARD;
		job.tag = NetworkAddress.SPRINGBOARD_TAG;
		job.networkInterface = new NetworkInterface() {
			public void didCompleteNetworkJob(NetworkJob networkJob) {
				completed[0] = networkJob;
			}

			public void didFailNetworkJob(NetworkJob networkJob) {
				failed[0] = networkJob;
			}
		};
		return job;
	}

	private static void setConnected(Context context, int type, boolean connected) {
		// The arguments to ShadowNetworkInfo.newInstance are the detailed state, type, subtype 0,
		// available, and state. Both states follow connected, so the type reads as wholly on or
		// wholly off.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
