/*
 * Drives a BLE body scale whose advertised name starts with "MI_SCALE". It picks the read and
 * write characteristics by UUID prefix under service 00001530 and returns one fixed device
 * descriptor. The height, weight, age, sex and resistance fields start at defaults.
 * sendBasicMessage refreshes them from the stored UserInfo and builds a checksummed 17-byte
 * profile frame from them. parseBA echoes them into its result map. getLong, getBytes and getByte
 * convert between big-endian byte arrays and ints for both directions.
 */
package com.gc.app.hc.device.ba.mi;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.gc.app.hc.device.bluetooth.GenericBleDeviceDriver;
import com.gc.app.hc.device.common.IDevice;
import com.gc.app.hc.device.util.PortsUtil;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.util.LocalSetting;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiScaleDeviceDriver extends GenericBleDeviceDriver
{

	/**
	 * Created once per driver, so getDeviceInfo returns the same descriptor on every call.
	 */
	private IDevice _device = new MiScaleDevice();

	/**
	 * These defaults stay in effect until sendBasicMessage overwrites them. Sex 1 is reported as
	 * "AX01" by parseBA, and sendBasicMessage can only lower it to 0, never set it back to 1.
	 */
	private int height = 170;
	private float weight = 70.0f;
	private int age = 18;
	private int sex = 1;
	private int resistance = 175;

	public MiScaleDeviceDriver()
	{
		// The constructor does nothing but log the UUIDs this driver uses.
		log();
	}

	@Override
	public boolean isAutoConnectBleGatt()
	{
		return false;
	}

	@Override
	public boolean isSuitedForBTDevice(String btDeviceName)
	{
		// Prefix match, so any name extending "MI_SCALE" also qualifies, and a null name is
		// rejected rather than throwing.
		return btDeviceName != null && btDeviceName.startsWith("MI_SCALE");
	}

	@Override
	public String getBTName()
	{
		return "MI_SCALE";
	}

	@Override
	public String getBTPin()
	{
		return "0000";
	}

	@Override
	public String getUUID()
	{
		return "00001530";
	}

	private void log()
	{
		// The short ids 0x1530, 0x1531 and 0x1532 combined with the base here are the same ids
		// whose 8-digit hex forms getUUID, getReadUUID and getWriteUUID return.
		UUID baseUUID = new UUID(13586L, 2384656044284446464L);
		UUID sUUID = GattUtils.getUUID(baseUUID, 0x1530);
		Log.i("MiScaleDeviceDriver", "Base uuid=" +baseUUID
				+ ",\nserviceUUID=" + sUUID
				+ ",\ncpt Characteristic=" + GattUtils.getUUID(baseUUID, 0x1531)
				+ ",\npkt Characteristic=" + GattUtils.getUUID(baseUUID, 0x1532));
	}

	@Override
	protected String getReadUUID()
	{
		return "00001531";
	}
	
	@Override
	public boolean isReadCharacteristic(String sUUID, String cUUID)
	{
		// Both UUIDs are lowercased and only their leading 8 hex digits are compared, so full or
		// short UUID strings in either case match.
		return sUUID.toLowerCase().startsWith("00001530") && cUUID.toLowerCase().startsWith("00001531");
	}

	@Override
	public boolean isWriteCharacteristic(String sUUID, String cUUID)
	{
		return sUUID.toLowerCase().startsWith("00001530") && cUUID.toLowerCase().startsWith("00001532");
	}

	@Override
	protected String getWriteUUID()
	{
		return "00001532";
	}

	@Override
	public IDevice getDeviceInfo()
	{
		return _device;
	}

	@Override
	public String getOpenedTip()
	{
		return "请上秤";
	}

	@Override
	public void open()
	{
		super.open();
	}

	@Override
	public void onOpen()
	{
		super.onOpen();
	}
	
	private void sendMessage(byte[] msg)
	{
		// Null or empty payloads are silently skipped. A failed write is logged with the payload
		// and swallowed, so callers never see the exception.
		if (msg != null && msg.length > 0)
		{
			try
			{
				write(msg);
			} catch (Exception e)
			{
				Log.e(getClass().getSimpleName() + ".sendMessage()",
						"write " + getString(msg), e);
			}
		}
	}

	private void sendPowerOffMessage()
	{
		// The last byte equals the XOR of bytes 1..6 (0x35^0^0^0^0^0 = 0x35), the same checksum
		// scheme used by the profile frame.
		byte[] msg = new byte[]{(byte)0XFD,0x35,0x00,0x00,0x00,0x00,0x00,0x35};
		try
		{
			write(msg);
		} catch (Exception e)
		{
			Log.e(getClass().getSimpleName() + ".sendPowerOffMessage()",
					"write " + getString(msg), e);
		}
	}

	private void sendBasicMessage()
	{
		UserInfo ui = LocalSetting.getInstance().getUserInfo();
		if(ui!=null)
		{
			// Any PSex other than "AX01" sets sex to 0; a missing or unparsable Height keeps the
			// previous value.
			if (!"AX01".equals(ui.PSex)) sex = 0;
			try
			{
				height = Integer.parseInt(ui.Height);
			}catch(Exception ne){}
			age = ui.getAge();
		}
		// Out-of-range values are forced back into range: a height of 10 or less becomes 170, and
		// an age of 15 becomes 18.
		if(height<=10)height = 170;
		if(age<18)age = 18;
		// getBytes(7000,4) gives {0x00,0x00,0x1B,0x58}, and only the low two bytes (0x1B58 = 7000)
		// go into the frame. Likewise getBytes(1234,4) gives {0,0,0x04,0xD2}.
		byte[] weights = getBytes(7000,4);
		byte stepAt = 0x55;
		byte[] macs = getBytes(1234,4);

		// the last byte is replaced by the XOR checksum of bytes 1..15
		byte[] msg = new byte[]
				{
						0x0D,0x11,0x10,0x01,
						macs[0],macs[1],macs[2],macs[3],	//user id
						getByte(height), //height
						(byte)sex,//sex
						getByte(age), //age
						stepAt,
						0x5A,
						weights[2], //weight
						weights[3],
						0x01,
						stepAt

				};
		// Slot 16 initially holds a placeholder that is overwritten here, so the array must stay
		// 17 bytes, and any field added also needs adding to this XOR chain.
		msg[16] = (byte)(msg[1]^msg[2]^msg[3]^msg[4]^msg[5]^msg[6]^msg[7]^msg[8]^msg[9]^msg[10]^msg[11]^msg[12]^msg[13]^msg[14]^msg[15]);

		Log.i(getClass().getSimpleName()+".sendBasicMessage()", "basicInfo ="+PortsUtil.toHexString(msg));
		// Routed through sendMessage, so a failed write is only logged.
		sendMessage(msg);

	}

	@Override
	protected void onDataReceived(BluetoothGattCharacteristic gattCharacteristic, byte[] bytes,
			int length)
	{
		super.onDataReceived(gattCharacteristic, bytes, length);
	}

	@Override
	public Map<String, Object>	parse(byte[] data, int offset, int dataLength)
	{
		return null;
	}

	@Override
	public Map<String, Object> parse(String result)
	{
		Map<String, Object> map = null;
		// Strings shorter than 11 characters yield null; longer ones are converted to bytes and
		// handed to the byte-array parse.
		if (result!=null && result.length() >= 11)
		{
			byte[] data = getBytes(result);
			map = parse(data, 0, data.length);
		}
		return map;
	}

	/**
	 * @param data
	 * @param offset offset in byte
	 * @param dataLength dataLength in byte
	 */
	private Map<String, Object> parseBA(byte[] data, int offset, int dataLength)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		// Sex, Age and Height come from the fields, not from the frame: sendBasicMessage's last
		// values, or the defaults.
		map.put("Sex", (sex == 1) ? "AX01" : "AX02");
		map.put("Age", age);
		map.put("Height", height);

		// Weight is an unsigned big-endian 16-bit value in 0.01 units, rounded to one decimal.
		// Bytes 0x1B 0x58 give 7000, i.e. 70.0; 70.06 gives 700.6, then 701, then 70.1.
		weight = getLong(data , offset+13,2) *0.01f;
		weight = (float) Math.round(weight * 10) / 10;
		map.put("Weight", weight);

		// Resistance is the unsigned 16-bit value in the two bytes that follow the weight.
		resistance = (int) getLong(data , offset+15,2);

		float[] datas = null;

		if (datas != null && datas.length > 0)
		{
			int index = 0;

			// The values come in type/value pairs; each type entry is read only to advance the
			// index.
			int sex = (int) datas[index++];
			float bodyFatRate = datas[index++];
			map.put("BodyFatRate", bodyFatRate);

			// A fat rate outside 5..75 stops parsing, leaving only the weight under "@tempData"
			// and omitting BMI and later keys.
			if (bodyFatRate < 5 || bodyFatRate > 75) {
				map.put("@tempData", weight);
				return map;
			}

			int bmiMode = (int)datas[index++];
			float bmi = datas[index++];
			map.put("BMI", bmi);

			int muscleRateType = (int) datas[index++];
			float muscleRate = datas[index++];
			// Muscle and bone masses are their rates taken as a percentage of weight; for example,
			// a 40 rate with 70.0 kg gives 28.
			map.put("MuscleAmount", (float) ((Math.round((muscleRate / 100.0f) * weight * 10)) / 10));
			map.put("MuscleRate", muscleRate);

			int boneType = (int) datas[index++];
			float boneRate = datas[index++];
			map.put("Bone",  (float) ((Math.round((boneRate / 100.0f) * weight * 10)) / 10));
			map.put("BoneRate", boneRate);

			int waterType = (int) datas[index++];
			float waterMode = datas[index++];
			map.put("WaterPer", waterMode);

			int mkcalType = (int) datas[index++];
			float mkcal = datas[index++];
			map.put("MetastasisKcal", (float) Math.round(mkcal));

			int bodyAgeType = (int) datas[index++];
			float bodyAge = datas[index++];
			map.put("BodyAge", (float) Math.round(bodyAge));

			// Protein1 is the absolute gap between the muscle and water rates; Protein comes from
			// calcProtein.
			float proteinRate = Math.abs(muscleRate - waterMode);
			proteinRate = Math.round(proteinRate * 10) / 10;
			float proteinRate2 = calcProtein(muscleRate, bmi);
			map.put("Protein", proteinRate2);
			map.put("Protein1", proteinRate);

		}
		else
		{
			// Without body-composition values only the weight is reported, under "@tempData".
			map.put("@tempData", weight);
		}

		Log.w("Data",map.toString());

		return map;
	}

	/**
	 * 暂未实现
	 * @param sex
	 * @param fat
	 * @param weight
     */
	private float calcVisfat(int sex, float fat, float weight)
	{
		throw new UnsupportedOperationException("暂未实现");
	}

	/**
	 * 计算蛋白质
	 * @param muscleRate
	 * @param bmi
	 */
	private float calcProtein(float muscleRate, float bmi)
	{
		float m = 1.0f;
		if(bmi>22) m = -1.0f;
		// pr is the square root of the BMI's distance from 22: positive at or below 22, negative
		// above. BMI 26 gives -2, and BMI 40 gives -4.24, which is clamped to -3.
		float pr = m*(float) Math.sqrt(Math.abs(bmi-22));
		float PR_MAX = 3.0f;
		if(pr<= -PR_MAX)
		{
			pr = -PR_MAX;
		}

		if(pr >= PR_MAX)
		{
			pr = PR_MAX;
		}
		// With muscleRate 40 and pr -2 this is 40*(26-2)/100 = 9.6 before the final rounding step.
		float protein = 100f*(muscleRate/100f*(26+pr)/100f);
		return Math.round((protein) * 10) / 10;
	}

	private long getLong(byte[] arr, int start, int byteCount)
	{
		// Reads byteCount bytes big-endian as unsigned, e.g. {0x1B,0x58} gives 7000. The caller
		// must keep start+byteCount within the array.
		long result = 0L;
		for (int i=0; i<byteCount; i++)
		{
			result <<= 8;
			result += (0xff & arr[start+i]);
		}
		return result;
	}

	public byte[] getBytes(int data,int len)
	{
	    // ByteBuffer defaults to big-endian and an int fills 4 bytes, so len must be at least 4 (a
	    // smaller len overflows the buffer) and bytes past the fourth stay zero.
	    ByteBuffer buffer=ByteBuffer.wrap(new byte[len]);
	    buffer.asIntBuffer().put(data);

	    return buffer.array();
	}

	public byte getByte(int data)
	{
		// Folds data into the signed byte range: 200 gives 200%256 = 200, which becomes -56; -130
		// becomes 126.
		int len = data % 256;
		if(len>127)
			len = -1*(256-len);
		else if(len<-128)
			len = 256+len;
		return (byte) len;
	}

}
