/*
 * Carries a device snapshot of 26 values (identifiers, OS and locale strings, display size, memory
 * and storage totals, CPU and GPU details and an emulator flag) and exchanges them as one
 * fixed-size array. pack writes the header and then each field in declaration order, and unpack
 * reads them back in exactly that order, using a reader that matches each field's type.
 * getPackSize sums the same values. The order is the wire format: moving, adding or removing a
 * field means updating ARRAY_SIZE and all three methods together, and the other side must match.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.IOException;

public class DeviceInfo implements DataPackable, DataUnpackable {
	/**
	 * Equals the number of fields pack writes; unpack throws on any other header count.
	 */
	final int ARRAY_SIZE = 26;

	// MID
	public String mid;

	// Device general information.
	public String model;

	public String osName;

	public String osVer;

	public String country;

	public String language;

	// timezone
	public int timezone;

	// Device identifiers.
	public String mac;

	public String imei;

	public String imsi;

	// Display information.
	public int densityDpi;

	public int screenWidth;

	public int screenHeight;

	// Device information.
	public String romInfo;

	public String baseBand;

	// Memory stat.
	public int memoryTotal;

	// MobileSize stat.
	public int mobileTotalSize;

	// SDCardSize stat.
	public int sdCardTotalSize;

	// CPU information.
	public String cpuABI;

	public float cpuMaxFreq;

	public int cpuCoresNum;

	public String cpuDescription;

	public String cpuImplementor;

	// GPU information.
	public String gpuVendor;

	public String gpuRenderer;

	/**
	 * Last value on the wire; unpackBoolean accepts only a true or false flag.
	 */
	public boolean isEmulator;

	public DeviceInfo() {
		super();
	}

	/**
	 * Sums the sizes of the values in the order pack writes them.
	 */
	public int getPackSize() {
		return DataPacker.getHeaderSize(ARRAY_SIZE) + DataPacker.getPackSize(mid) + DataPacker.getPackSize(model)
				+ DataPacker.getPackSize(osName) + DataPacker.getPackSize(osVer) + DataPacker.getPackSize(country)
				+ DataPacker.getPackSize(language) + DataPacker.getPackSize(timezone) + DataPacker.getPackSize(mac)
				+ DataPacker.getPackSize(imei) + DataPacker.getPackSize(imsi) + DataPacker.getPackSize(densityDpi)
				+ DataPacker.getPackSize(screenWidth) + DataPacker.getPackSize(screenHeight)
				+ DataPacker.getPackSize(romInfo) + DataPacker.getPackSize(baseBand)
				+ DataPacker.getPackSize(memoryTotal) + DataPacker.getPackSize(mobileTotalSize)
				+ DataPacker.getPackSize(sdCardTotalSize) + DataPacker.getPackSize(cpuABI)
				+ DataPacker.getPackSize(cpuMaxFreq) + DataPacker.getPackSize(cpuCoresNum)
				+ DataPacker.getPackSize(cpuDescription) + DataPacker.getPackSize(cpuImplementor)
				+ DataPacker.getPackSize(gpuVendor) + DataPacker.getPackSize(gpuRenderer)
				+ DataPacker.getPackSize(isEmulator);
	}

	/**
	 * Primitive fields always write a value, and this sequence fixes each field's position in the
	 * array.
	 */
	public void pack(DataPacker packer) throws IOException {
		packer.packArraySize(ARRAY_SIZE);

		packer.pack(mid);
		packer.pack(model);
		packer.pack(osName);
		packer.pack(osVer);
		packer.pack(country);
		packer.pack(language);
		packer.pack(timezone);
		packer.pack(mac);
		packer.pack(imei);
		packer.pack(imsi);
		packer.pack(densityDpi);
		packer.pack(screenWidth);
		packer.pack(screenHeight);
		packer.pack(romInfo);
		packer.pack(baseBand);
		packer.pack(memoryTotal);
		packer.pack(mobileTotalSize);
		packer.pack(sdCardTotalSize);
		packer.pack(cpuABI);
		packer.pack(cpuMaxFreq);
		packer.pack(cpuCoresNum);
		packer.pack(cpuDescription);
		packer.pack(cpuImplementor);
		packer.pack(gpuVendor);
		packer.pack(gpuRenderer);
		packer.pack(isEmulator);
	}

	@Override
	public String toString() {
		return "DeviceInfo [mid=" + mid + ", model=" + model + ", osName=" + osName + ", osVer=" + osVer + ", country="
				+ country + ", language=" + language + ", timezone=" + timezone + ", mac=" + mac + ", imei=" + imei
				+ ", imsi=" + imsi + ", densityDpi=" + densityDpi + ", screenWidth=" + screenWidth + ", screenHeight="
				+ screenHeight + ", romInfo=" + romInfo + ", baseBand=" + baseBand + ", sdCardTotalSize="
				+ sdCardTotalSize + ", mobileTotalSize=" + mobileTotalSize + ", memoryTotal=" + memoryTotal
				+ ", cpuABI=" + cpuABI + ", cpuMaxFreq=" + cpuMaxFreq + ", cpuCoresNum=" + cpuCoresNum
				+ ", cpuDescription=" + cpuDescription + ", cpuImplementor=" + cpuImplementor + ", gpuVendor="
				+ gpuVendor + ", gpuRenderer=" + gpuRenderer + ", isEmulator=" + isEmulator + "]";
	}

	/**
	 * The header is checked before any field is read, so on a count mismatch the stream is just
	 * past the header and every field keeps its old value.
	 */
	public void unpack(DataUnpacker unpacker) throws IOException {
		int size = unpacker.unpackArraySize();
		if (size != ARRAY_SIZE) {
			throw new IOException(
					String.format("error packable size %d -> %d", size, ARRAY_SIZE));
		}

		mid = unpacker.unpackString();
		model = unpacker.unpackString();
		osName = unpacker.unpackString();
		osVer = unpacker.unpackString();
		country = unpacker.unpackString();
		language = unpacker.unpackString();
		// Int fields use unpackInt, which takes any 8-, 16- or 32-bit integer form, so any of
		// those widths decodes here.
		timezone = unpacker.unpackInt();
		mac = unpacker.unpackString();
		imei = unpacker.unpackString();
		imsi = unpacker.unpackString();
		densityDpi = unpacker.unpackInt();
		screenWidth = unpacker.unpackInt();
		screenHeight = unpacker.unpackInt();
		romInfo = unpacker.unpackString();
		baseBand = unpacker.unpackString();
		memoryTotal = unpacker.unpackInt();
		mobileTotalSize = unpacker.unpackInt();
		sdCardTotalSize = unpacker.unpackInt();
		cpuABI = unpacker.unpackString();
		// unpackFloat accepts only the FLOAT flag, so a value packed as DOUBLE throws here.
		cpuMaxFreq = unpacker.unpackFloat();
		cpuCoresNum = unpacker.unpackInt();
		cpuDescription = unpacker.unpackString();
		cpuImplementor = unpacker.unpackString();
		gpuVendor = unpacker.unpackString();
		gpuRenderer = unpacker.unpackString();
		isEmulator = unpacker.unpackBoolean();
	}
}
