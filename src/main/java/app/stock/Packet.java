/*
 * Builds and parses a framed binary message whose fields sit in a fixed table of BoundedValue
 * entries, 64 slots per group, addressed by a flat index of group times 64 plus slot. To send,
 * putEntry stores a field's bytes and marks it in written, then writeFrame emits for each group an
 * 8-byte bitmap of the marked slots followed by each marked field's length prefix and bytes, and
 * getOutput returns what has been written. To receive, unpack checks a two-byte marker and a
 * four-byte body length, inflates the body when it begins with a ZLIB! tag, then reads each
 * group's bitmap into presence and copies each present field's bytes into its entry. Slot 63 of a
 * group signals that another group follows. Reads go through readValue, which leaves its result in
 * value and moves position forward.
 */
package app.stock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
	
	/**
	 * Sum of the data lengths plus the length-prefix sizes of the fields added through putEntry;
	 * reset restarts the sum from the current field.
	 */
	private int total_Size=0;
	
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	/**
	 * writeFrame writes into buffer through this stream, so repeated calls append rather than
	 * replace, and getOutput returns everything written so far.
	 */
	private DataOutputStream out = new DataOutputStream(buffer);
	
    // 业务数据
	private BoundedValue entries[][] = {
			//第一组数据
            {
              new BoundedValue("Action",1,1,0,0),new BoundedValue("YybCode",1,2,0,0),
              new BoundedValue("account",0,0,1,0),new BoundedValue("accounttype",0,0,1,0),
              new BoundedValue("password",0,0,1,0),new BoundedValue("MobileCode",0,0,1,0),
              new BoundedValue("CheckKEY",0,0,1,0),new BoundedValue("Token",0,0,1,0),
              new BoundedValue("reqno",1,4,0,0),new BoundedValue("StartPos",1,4,0,0),
              new BoundedValue("MaxCount",1,4,0,0),new BoundedValue("errorno",1,4,0,0),
              new BoundedValue("errormessage",0,0,2,0),new BoundedValue("grid",0,0,3,0),
              new BoundedValue("bindata",2,0,3,0),new BoundedValue("stockindex",1,1,0,0),
              new BoundedValue("AccountIndex",1,1,0,0),new BoundedValue("StockNumIndex",1,1,0,0),
              new BoundedValue("CellIndex",0,0,1,0),new BoundedValue("WTAccountType",0,0,1,0),
              new BoundedValue("WTAccount",0,0,1,0),new BoundedValue("StockCode",0,0,1,0),
              new BoundedValue("Price",0,0,1,0),new BoundedValue("Volume",1,4,0,0),
              new BoundedValue("Direction",0,1,0,0),new BoundedValue("ContactID",0,0,1,0),
              new BoundedValue("NewPassword",0,0,1,0),new BoundedValue("BeginDate",0,8,0,0),
              new BoundedValue("EndDate",0,8,0,0),new BoundedValue("CommBatchEntrustInfo",0,0,2,0),
              new BoundedValue("BankIndent",0,0,1,0),new BoundedValue("BankPassword",0,0,1,0),
              new BoundedValue("FetchPassword",0,0,1,0),new BoundedValue("BankNewPassword",0,0,1,0),
              new BoundedValue("BankDirection",0,1,0,0),new BoundedValue("CanCache",0,1,0,0),
              new BoundedValue("BankVolume",0,0,1,0),new BoundedValue("BankLsh",0,0,1,0),
              new BoundedValue("Version",0,0,1,0),new BoundedValue("ContactIndex|width",1,2,0,0),
              new BoundedValue("DrawIndex|height",1,2,0,0),new BoundedValue("DeviceType",0,0,1,0),
              new BoundedValue("NeedCheck",0,1,0,0),new BoundedValue("MobileType",0,1,0,0),
   			  new BoundedValue("Server",0,0,1,0),new BoundedValue("From",0,0,1,0),
		      new BoundedValue("ComPassword",0,0,1,0),new BoundedValue("PASSWORDTYPE",1,2,0,0),
              new BoundedValue("affiche",0,0,2,0),new BoundedValue("MenuTitle",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("KLineColor",2,0,3,0),
              new BoundedValue("AccountList",0,0,3,0),new BoundedValue("BodyLineCount",1,4,0,0), 
              new BoundedValue("StockType",1,4,0,0),new BoundedValue("NotUse",1,4,0,0),
              new BoundedValue("NotUse",1,4,0,0),new BoundedValue("SelVol",0,0,1,0),
              new BoundedValue("NotUse",3,8,0,0),
              new BoundedValue("JZLIB",1,1,0,0),new BoundedValue("NotUse",1,1,0,0),
              new BoundedValue("filename",0,0,1,0),new BoundedValue("HsString",0,0,3,0),
              new BoundedValue("Upto128",0,0,1,0)
              
            },
            //第二组数据
            {
              new BoundedValue("IMEI",0,0,1,0),new BoundedValue("IMSI",0,0,1,0),
              new BoundedValue("Action2",1,1,0,0),new BoundedValue("Cfrom",0,0,1,0),
              new BoundedValue("Tfrom",0,0,1,0),new BoundedValue("Hardno",0,0,1,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0), 

              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),

              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",0,0,3,0),

              new BoundedValue("NotUse",0,0,3,0),new BoundedValue("NotUse",2,0,3,0),
              new BoundedValue("NotUse",0,0,3,0),
              //4个数字变量
              new BoundedValue("NotUse",1,4,0,0),new BoundedValue("NotUse",1,4,0,0),
              new BoundedValue("NotUse",1,4,0,0),new BoundedValue("NotUse",1,4,0,0),
              
              //2个单字串变量
              new BoundedValue("NotUse",0,0,1,0),new BoundedValue("NotUse",0,0,1,0),

               //2个单byte数字变量
              new BoundedValue("NotUse",1,1,0,0),new BoundedValue("NotUse",1,1,0,0),
              new BoundedValue("NotUse",0,0,1,0),new BoundedValue("NotUse",0,0,3,0),
              new BoundedValue("NotUse",0,0,1,0)
            }
	};
	
	//记录每组是否已初始化
	private boolean[] groupInit = new boolean[entries.length];
	
	/**
	 * Filled by unpack from each group's received bitmap: true where the field is present in the
	 * incoming data.
	 */
	private boolean presence[][] = new boolean[entries.length][64];
	
	/**
	 * Filled by putEntry and read by writeFrame: true where a field has been set for sending.
	 */
	private boolean written[][] = new boolean[entries.length][64];
	
	/**
	 * Current read offset into the array being parsed; unpack resets it and readValue callers
	 * assign the offset it returns.
	 */
	public int position;
	
	/** readValue读取出来的结果存储位置 */
	public int value;
	
	//类构造函数 初始化groupInit为false
	public Packet()
	{
		for(int i=0;i<groupInit.length;i++)
		{
			groupInit[i] = false;
		}
	}
	
	/** 获取指定索引的数据 */
	public final BoundedValue getEntry(int index)
	{
		// entries.length << 6 is the group count times 64, so for two groups valid indexes are 0
		// to 127; index 70 maps to group 1, slot 6.
		if ((index >= 0) && (index < (entries.length << 6)))
		{
			return entries[(index / 64)][(index % 64)];
		}
		return null;        
	}
	
	/** 
	 * Method  : 解包处理(构造指定的字节包)
	 * Purpose : 把byte[]数据解包到包中(部分或全部数据)
	 * @param   byte[],需要解包的包数据
	 * @exception     IOException,if an I/O error occurs
	 * @return          boolean 
	 */
	public final boolean unpack(byte[] data) throws IOException
	{        
		int ZLIB_length = 0;

		position = 0;
		// Each one-byte readValue yields 0 to 255, so the marker bytes compare directly against
		// 0x87 and 0x21.
		position = readValue(data, position, 1);
		int byte1 = value;
		position = readValue(data, position, 1);
		int byte2 = value;

		System.out.println("byte1:"+byte1+"\r\n"+"byte2:"+byte2);

		if ((byte1 != 0x87) || (byte2 != 0x21))
		{
			return false;
		}
		
		// 读取包体长度
		ZLIB_length = TradePacket.readIntFromReader(data, 4, this);
		
		// The 6 counts the two marker bytes and the four-byte length, so a 100-byte body requires
		// a 106-byte array; any other size, or a zero length, rejects the packet.
		if (ZLIB_length == 0) return false; 

		//根据ZLIB!标志决定是否对数据进行解压
		if ((ZLIB_length+6 /*包头长度*/) !=data.length)
		{
			return false;
		}
		else
		{	                
	        // The five bytes after the header are only inspected here; position advances past them
	        // only when they hold the ZLIB! tag.
	        scratch = new byte[5];
	        System.arraycopy(data, position, scratch, 0, 5); 
	        String zlib_sign = new String(scratch);
	        if (zlib_sign.indexOf("ZLIB!") >= 0)
	        {
	            position += 5; 
				// After inflating, data refers to the decompressed body and position restarts at
				// 0, so the field loop below parses that body instead of the raw packet.
				data = inflate(data,position);
				position = 0;

	        }
		}
		
		//处理数据
		for (int i = 0; (i < presence.length)
		&& (position < data.length); i++)
		{
			
			//每组头部位图长度为8字节，每一位表示对应字段是否存在
	        for (int j = 0; j < 8; j++)
	        {
				// Each bitmap byte covers eight slots, most significant bit first: a first byte of
				// 0xA0 marks slots 0 and 2 of the group.
				position = readValue(data, position, 1);
				int bmpbyte = value;
	            for (int k = 0; k < 8; k++)
	            {
	                if (((bmpbyte >> (7 - k)) & 0x01) == 0x01)
	                {
						presence[i][((j * 8) + k)] = true;
	                }
	                else
	                {
						presence[i][((j * 8) + k)] = false;
	                }
	            }
			}
			
			// Parsing stops early when position reaches the end of data, so groups not reached
			// keep their presence flags and entry data from earlier calls.
			for (int k = 0; k < presence[i].length; k++) 
			{
				if(!presence[i][k])
				{
					continue;
				}
				else
				{
					//根据字段类型取得数据长度
					switch (BoundedValue.getPrefixSize(entries[i][k])) 
					{
					// No length is read for prefix size 0; the entry's fixed length decides how
					// many bytes it takes.
					case 0:
						BoundedValue.setValue(entries[i][k], BoundedValue.getFixedLength(entries[i][k]));
						break;
					case 1:
						// One length byte precedes the field, so a byte of 0x05 means the next
						// five bytes are its data.
						position = readValue(data, position, 1);
						int length=value;
						BoundedValue.setValue(entries[i][k], length);
						break;
					// Prefix sizes 2 and 3 read a two- or three-byte length through TradePacket,
					// which is handed this packet.
					case 2:
						BoundedValue.setValue(entries[i][k], TradePacket.readIntFromReader(data,2 ,this));
						break;
					case 3:
						BoundedValue.setValue(entries[i][k], TradePacket.readIntFromReader(data,3 ,this));
						break;
					}					
					//把数据放到byte[]中
					entries[i][k].data = new byte[BoundedValue.getValue(entries[i][k])];
					// Copies exactly the stored length from the current offset, then advances past
					// it to the next present field.
					System.arraycopy(data, position, entries[i][k].data, 0, BoundedValue.getValue(entries[i][k]));
					position += BoundedValue.getValue(entries[i][k]);
				}
			}	
		}

		return true;
	}
	
	/**
	 * Method :zlib 解压处理
	 * @param data
	 * @param position 原始数据长度所在的位置
	 * @return
	 * @throws IOException
	 */
	private static byte[] inflate(byte[] data,int position) throws IOException 
	{
		//取原始数据的长度
		if (position + 4 > data.length)
		{
			throw new IOException("truncated data");
		}
		// The expected decompressed size is stored low byte first: bytes 00 10 00 00 give 4096.
		int ziplen = (data[position] & 0xff) | ((data[position + 1] & 0xff) << 8) | ((data[position + 2] & 0xff) << 16) | ((data[position + 3] & 0xff) << 32);
		position += 4;
		if (ziplen < 0)
		{
			throw new IOException("invalid length: " + ziplen);
		}
		//用来保存解压缩后的数据。
		ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(ziplen, 8192));
		// Chunks are capped at 8192 bytes; a zero size gives an empty chunk, the loop never runs,
		// and an empty array is returned.
		byte[] chunk = new byte[Math.min(ziplen, 8192)];
		int getlen = 0;
		//压缩数据输入流
		InflaterStream input = new InflaterStream(data,position,data.length-position);
		try {
			while (getlen < ziplen) 
			{
				// Never asks for more than the bytes still expected, so the output never grows
				// past ziplen.
				int lengthtoget = Math.min(chunk.length, ziplen-getlen);
				int length = input.read(chunk, 0, lengthtoget);
				if (length > 0) 
				{
					output.write(chunk, 0, length);
					getlen += length;
				} 
				else
				{
					// A read of zero or fewer bytes ends the loop, so the result can be shorter
					// than ziplen when the stream ends early.
					break;
				}
			}
		} 
		finally 
		{
			// Closed in finally so the stream is released even when a read throws.
			input.close();
		}
		return output.toByteArray();
	}

	/**
	 * 添加一个字段的数据
	 * @param index	字段索引
	 * @param buf	此字段对应的数据内容
	 * @param reset 为 true 时清除已写入标记并重新计算总长度，否则累加长度
	 * @return
	 */
	public final boolean putEntry(byte[] buf, int index, boolean reset) 
	{
		try 
		{
			if (reset) 
			{
				// Reset clears every written flag in all groups, so only fields added after this
				// call are sent.
				for (int i=0;i<written.length;i++)
				{
					for (int j=0;j<written[i].length;j++)
					{
						written[i][j] = false;
					}
				}
				total_Size = buf.length+BoundedValue.getPrefixSize(entries[index / 64][index % 64]);
			} 
			else 
			{
				total_Size += buf.length+BoundedValue.getPrefixSize(entries[index / 64][index % 64]);
			}
			// The first field put into a group beyond group 0 also sets slot 63 of the previous
			// group, by a recursive call with the value 1 in four bytes; putting index 70 first
			// therefore also writes index 63.
			if (!groupInit[index / 64]) 
			{
				//在前一组的最后一个字段写入标记，表示后面还有数据组
				groupInit[index / 64] = true;
				if (index / 64 > 0) 
				{
				putEntry(TradePacket.intToBytes(1, 4), ((index / 64 << 6) - 1), false);
				}
			}
			if (index < 0) 
			{
				return false;
			}
			// A slot already set in this round is not overwritten and the call returns false.
			if (written[index / 64][index % 64]) 
			{
				return false;
			}
			
			written[index / 64][index % 64] = true;
			entries[index / 64][index % 64].data = buf;
			return true;
		} 
		catch (Exception e) 
		{
			// Any exception, including an index outside the table, is turned into a false result.
			return false;
		}
	}
	
	/**
	 * @Method: writeFrame
	 * @Purpose: 组合向服务器发送的报文
	 */
	public final boolean writeFrame()
	{
		try
		{
			int length;
			for (int j = 0; j < entries.length; j++) 
			{
				// Builds each bitmap byte by shifting left once per slot, so slot s*8 lands in the
				// top bit, the same order unpack reads.
				for(int s=0;s<8;s++)
				{
					int bits = 0;
					for (int k = 0; k < 8; k++) 
					{
						bits =bits << 1;

						if (written[j][s*8+k]) 
						{
							bits++;
						}
					}
					out.writeByte(bits);
				}
				//向包里写数据
				for (int k = 0; k < entries[j].length; k++) 
				{
					if (!written[j][k]) 
					{
						continue;
					}
					//按字段类型先写入数据长度，再写数据
					switch (BoundedValue.getPrefixSize(entries[j][k])) 
					{
					// Length prefixes are written low byte first and writeByte keeps only the low
					// eight bits of each shift: a 300-byte field with prefix size 2 writes 0x2C
					// then 0x01.
					case 1:
						length = entries[j][k].data.length;
						out.writeByte(length);
						break;
					case 2:
						length = entries[j][k].data.length; 
						out.writeByte(length); 
						out.writeByte(length >> 8); 
						break;
					case 3:
						length = entries[j][k].data.length;
						out.writeByte(length);
						out.writeByte(length >> 8); 
						out.writeByte(length >> 16); 
						break;
					}
					// Fields of prefix size 0 are written without a length, as unpack takes their
					// length from the table.
					out.write(entries[j][k].data);
				}
				// If slot 63 of the group just written is unset, j moves on until it finds a group
				// whose slot 63 is set or passes the end; with two groups and slot 63 of group 0
				// unset, group 1 is never written.
				while (!written[j][63]) 
				{
					j++;
					if (j >= entries.length) 
					{
						break;
					}
				}
			}
			return true;
		} 
		catch (Throwable t)
		{
			// Rethrows whatever was thrown unchanged, with no checked exception declared by
			// writeFrame.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * A copy of every byte written by writeFrame since this packet was created.
	 */
	public final byte[] getOutput()
	{
		return buffer.toByteArray();
	}
	
	/**
	 * 从buf的offset处读取len个字节，按低位在前组合后存入value
	 * @param buf
	 * @param offset
	 * @param len
	 * @return 读取后的新位置
	 */
	public final int readValue(byte[] buf, int offset, int len)
	{
		
		int i, j, k;
		
		value = 0;
		// k holds the shift for the second byte and doubles per byte, while the first byte is
		// never shifted.
		k = 4;
		
		// scratch is static, so this array is shared by every Packet instance and replaced on each
		// call.
		scratch = new byte[len];
		for (i = 0; i < len; i++)
		{
			scratch[i] = buf[offset++];
		}
		
		byte[] tmp = new byte[scratch.length];
        System.arraycopy(scratch, 0, tmp, 0, scratch.length);

		// Bytes combine low byte first: reading 0x34 then 0x12 with len 2 gives 0x1234; when len
		// is above 4 the loop does not run and value stays 0.
		for (i = 0, j = 0; (i < tmp.length) && (tmp.length <= 4); i++)
		{
			j = (j |((tmp[i] & 0xFF) << (i == 0 ? i : k)));
			k <<= 1;
		}
		
		value = j;
		
		// The returned offset is always advanced by len, whatever value holds.
		return offset;
	}
	
	/** 不声明受检异常而重新抛出 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast lets checked exceptions pass through; the RuntimeException return
		// type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
	/** 临时缓冲,供readValue及解包过程使用 */
	private static byte[] scratch;
}
