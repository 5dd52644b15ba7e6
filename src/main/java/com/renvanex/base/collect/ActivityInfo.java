package com.renvanex.base.collect;

import java.io.IOException;

public class ActivityInfo
  implements Packable
{
  public long rowId = -1L;
  public String name;
  public long startTime;
  public int duration;
  public String sessionId;
  public String refer;
  public long realtime;

  // sessionId and realtime are only stored locally and are not written out
  @Override
  public void writeTo(PacketWriter writer) throws IOException
  {
    // The header count of 4 must match the number of fields written below; adding or removing a
    // field means changing it here and in getSize.
    writer.writeHeader(4);
    writer.write(this.name);
    writer.write(this.startTime);
    writer.write(this.duration);
    writer.write(this.refer);
  }

  @Override
  public int getSize()
  {
    // Must mirror writeTo exactly, since packers sum these sizes to stay under the packet limit.
    return PacketWriter.sizeOf(4) + PacketWriter.sizeOf(this.name) + PacketWriter.sizeOf(this.startTime) + PacketWriter.sizeOf(this.duration) + PacketWriter.sizeOf(this.refer);
  }
}
