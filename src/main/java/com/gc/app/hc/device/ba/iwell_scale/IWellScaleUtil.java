package com.gc.app.hc.device.ba.iwell_scale;

import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class IWellScaleUtil {

	/*
	 * 1,电子秤指令包 返回固定字符串 2,ba返回数据 return Map<String,Object> ScaleType,PersonType,Sex,Age,
	 * Height, Weight, BodyFatRate, Bone, BoneRate, MuscleAmount,
	 * MuscleRate, ViscusFatLevel, WaterPer, MetastasisKcal,Protein
	 * 其它返回 null
	 */
	public static Map<String, Object> parse(final byte[] data, final int offset, final int len) {
		Map<String, Object> ret = new HashMap<String, Object>();
		// The packet type is taken from data[0], not data[offset], so offset should be 0.
		switch (data[0]) {
		case (byte) 0xCE:
		case (byte) 0xCF:
		case (byte) 0xCA:
		case (byte) 0xCB:
			ret = parseBA(data, offset, len);
			break;
		case (byte) 0xFD:
			if (data[1] == 0x31) {
				// These are marker entries only; the caller gets no measurements.
				ret.put("@tempData", "发资料");
				break;
			}
			if (data[1] == 0x33) {
				ret.put("@tempData", "脂肪错");
				break;
			}
			// 未知指令按无数据处理
		default:
			ret = null;
			break;
		}
		return ret;
	}

	/**
	 * 解析ba数据
	 * 
	 * @param data
	 * @param off
	 * @param count
	 * @return <Map k,v>:ScaleType,PersonType,Sex,Age,Height, Weight, BodyFatRate, Bone, BoneRate, MuscleAmount,
	 *         MuscleRate, ViscusFatLevel, WaterPer, MetastasisKcal, Protein；
	 *         体脂为0时只返回 @tempData(体重)
	 * <pre>
	 *  ScaleType					String		秤的类型
	 *  PersonType					int	  		人类型
	 *  Sex 						String	    性别类型：AX01：男；AX02:女
	 *  Age							int			年龄
	 *  Height						int			身高(cm)
	 *  Weight						float		体重(kg)
	 *  BodyFatRate					float		体脂
	 *  Bone						float       骨量(kg)
	 *  BoneRate					float		骨骼率(%)
	 *  MuscleRate					float		肌肉率(%)
	 *  MuscleAmount				float		肌肉量(kg)
	 *  ViscusFatLevel				int			内脏(级)
	 *  WaterPer					float    	水含量(%)
	 *  MetastasisKcal				float  		代谢(千卡)
	 *  Protein						float	    蛋白质(%)
	 * </pre>
	 */
	private static Map<String, Object> parseBA(final byte[] data, final int off, final int count) {
		Map<String, Object> ret = new HashMap<String, Object>();
		String ScaleType = PortsUtil.toHexString(data[off]).toUpperCase();
		ret.put("ScaleType", ScaleType);
		ret.put("PersonType", data[off + 1] >> 4 & 0x000F);
		byte b = data[off + 2];

		// Sex is bit 7 of byte 2 and age is its low 6 bits, so ages above 63 cannot be carried.
		int tmp = b >> 4 & 0x08;
		String sex = tmp > 0 ? "AX01" : "AX02";
		ret.put("Sex", sex);
		int age = b & 0x3F;
		ret.put("Age", age);
		int height = data[off + 3] & 0x00FF;
		ret.put("Height", height);

		float temp = 0;
		float weight = 0.0f;

		// Big-endian 16-bit raw weight; for CE or CF, 700 times 0.1 gives 70.0 kg, and other types
		// (CA, CB) take 0.01.
		weight = (data[off + 4] & 0x00FF) * 256 + (data[off + 5] & 0x00FF);
		if (ScaleType.equals("CF") || ScaleType.equals("CE"))
			weight *= 0.1f;
		else
			weight *= 0.01f;
		weight = ((float) Math.round(weight * 10)) / 10;
		ret.put("Weight", weight);

		// Body fat 0 means no impedance result, so only the weight is returned, under @tempData.
		float bodyFatRate = ((data[off + 6] & 0x00FF) * 256 + (data[off + 7] & 0x00FF)) / 10f;
		ret.put("BodyFatRate", bodyFatRate);

		if (bodyFatRate > 0) {

			float boneAmount = (data[off + 8] & 0x00FF) * 0.1f;
			// Bone mass as a percent of weight to one decimal: 2.8 kg of 70 kg gives 4.0.
			float boneRate = ((float) Math.round((boneAmount / weight) * 1000)) / 10f;
			ret.put("Bone", boneAmount);
			ret.put("BoneRate", boneRate);

			float muscleRate = ((data[off + 9] & 0x00FF) * 256 + (data[off + 10] & 0x00FF)) / 10f;
			temp = muscleRate / 100 * weight;
			float muscleAmount = ((float) Math.round(temp * 10)) / 10;
			ret.put("MuscleAmount", muscleAmount);
			ret.put("MuscleRate", muscleRate);

			int visceralFatLevel = (data[off + 11] & 0x00FF);
			ret.put("ViscusFatLevel", visceralFatLevel);

			float amountWater = ((data[off + 12] & 0x00FF) * 256 + (data[off + 13] & 0x00FF)) / 10f;
			ret.put("WaterPer", amountWater);

			float MetastasisKcal = ((data[off + 14] & 0x00FF)) * 256 + (data[off + 15] & 0x00FF);
			ret.put("MetastasisKcal", MetastasisKcal);

			// Protein is the absolute gap between muscle rate and water percent, rounded to 0.1.
			temp = Math.abs(muscleRate - amountWater);
			float protein = ((float) Math.round(temp * 10)) / 10;
			ret.put("Protein", protein);
		} else
			ret.put("@tempData", weight);

		return ret;
	}

}
