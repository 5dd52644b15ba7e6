package com.renvanex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ApkChannelReaderTest {

	private static byte[] zip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write("dex".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The zip with an APK signing block holding one chunk put before its central directory. */
	private static byte[] withBlock(byte[] zip, int id, String value) {
		ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
		// This zip has no comment, so its end of central directory record is the last 22 bytes.
		// Offset 16 of that record holds where the central directory starts.
		int eocd = zip.length - 22;
		int cdOffset = in.getInt(eocd + 16);
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		// The size field counts the chunk (8-byte length, 4-byte id, data), the trailing size and
		// the 16-byte magic, but not itself. For a 28-byte value that is 8+4+28+8+16 = 64, so 72
		// bytes in all.
		int size = 8 + 4 + data.length + 8 + 16;
		ByteBuffer block = ByteBuffer.allocate(size + 8).order(ByteOrder.LITTLE_ENDIAN);
		block.putLong(size).putLong(4 + data.length).putInt(id).put(data).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		apk.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
		// The recorded central directory offset moves past the inserted block, so readers find the
		// block just before it.
		apk.putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
		return apk.array();
	}

	@Test
	public void channelComesFromTheSigningBlockOrIsNull() throws Exception {
		File apk = File.createTempFile("app", ".apk");
		apk.deleteOnExit();
		Files.write(apk.toPath(), zip());
		// A zip without a signing block gives null from both readers, and so does a missing file.
		assertNull(ApkChannelReader.readChannelInfo(apk.getPath()));
		assertNull(com.renvanex.channel.ApkChannelReader.readChannel(apk.getPath()));
		assertNull(com.renvanex.channel.ApkChannelReader.readChannel(apk.getPath() + ".missing"));

		Files.write(apk.toPath(), withBlock(zip(), ApkChannelReader.CHANNEL_CHUNK_ID, "{\"channel\":\"c7\",\"area\":\"2\"}"));
		assertEquals("2", ApkChannelReader.readChannelInfo(apk.getPath()).get("area"));
		assertEquals("c7", com.renvanex.channel.ApkChannelReader.readChannel(apk.getPath()));
	}
}
