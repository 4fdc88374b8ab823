/*
 * Turns scale frames into measurement maps. The byte form picks weight or body-fat by the array's
 * first byte, converts the range to hex text and drops its first two characters. The text form
 * picks by the "30" or "32" prefix. Both then read fixed hex fields by character offset.
 */
package com.gc.app.hc.device.ba.latin_s2;

import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class DualSPPUtil {

	public static Map<String,Object> parse(byte[] data, int off, int count){
		Map<String,Object> rs = null;
		switch (data[0]) {
		case 0x30://体重
			rs = parseWeight(getString(data, off, count));
			break;
		case 0x32://脂肪。体重
			rs = parseBA(getString(data, off, count));
			break;
		}
		return rs;
	}

	public static Map<String,Object> parse(String result) {
		Map<String,Object> rs = null;
		if (result.startsWith("30")) {//体重
			rs = parseWeight(result);
		} else if (result.startsWith("32")) {//脂肪。体重
			rs = parseBA(result);
		}
		return rs;
	}

	/**
	 * Output of PortsUtil.toHexString without its first two characters.
	 */
	public static String getString(byte[] data, int off, int count){
		return PortsUtil.toHexString(data, off, count).substring(2);
	}

	public static Map<String,Object> parseWeight(String result) {
		Map<String,Object> ret = new HashMap<String,Object>();
		// Characters 6 to 10 are a hex value divided by 20, rounded to one decimal. For example
		// "0578" = 1400 gives 70.0. The same value is stored as "@tempData" and "Weight".
		float weight = Integer.parseInt(result.substring(6, 10), 16) / (float) 10 / (float) 2;
		weight = Math.round(weight*10)/10f;

		ret.put("@tempData", weight);
		ret.put("Weight", weight);//体重
		return ret;
	}

	public static Map<String,Object> parseBA(String result) {
		Map<String,Object> ret = new HashMap<String,Object>();

		// Weight comes from characters 4 to 8, halved tenths. Fat rate comes from characters 8 to
		// 12 in tenths, so "00C8" = 200 gives 20.0.
		float weight = Integer.parseInt(result.substring(4, 8), 16) / (float) 10 / (float) 2;
		weight = Math.round(weight*10)/10f;

		float bodyFatRate = Integer.parseInt(result.substring(8, 12), 16) / (float) 10;

		ret.put("Weight", weight);
		ret.put("BodyFatRate", bodyFatRate);//体脂率

		//此长度的数据包带有第二个体脂率，后续计算使用该值
		if( result.length() > 32 && result.length() < 50 ){
			float bodyFatRate2 = Integer.parseInt(result.substring(32, 36), 16) / (float) 10;
			ret.put("BottomFatRate", bodyFatRate);
			ret.put("BodyFatRate", bodyFatRate2);
			bodyFatRate = bodyFatRate2;
		}
		// A zero fat rate leaves only the weight fields.
		if( bodyFatRate > 0 ){
			float waterPer = Integer.parseInt(result.substring(12, 16), 16) / (float) 10;
			ret.put("WaterPer", waterPer);//水分
			float boneAmount = Integer.parseInt(result.substring(20, 24), 16) / (float) 10 / (float) 2;
			ret.put("Bone", boneAmount);//骨量
			// For weight 70, fat rate 20 and bone 3.0 this gives muscle 70-14-3=53.0. MuscleRate2
			// is round(53/70*1000)/10=75.7, and MetastasisKcal is 370+round(21.6*56)=1580.
			float muscleAmount = Math.round((weight - weight * bodyFatRate/100 - boneAmount)*10)/10f;//肌肉量
			float muscleRate1 = Integer.parseInt(result.substring(16, 20), 16) / (float) 10;//肌肉率(固有)
			float muscleRate2 = Math.round(muscleAmount/weight*1000)/(float) 10;//肌肉率(计算)
			ret.put("MuscleAmount", muscleAmount);//肌肉量
			ret.put("MuscleRate2", muscleRate2);//肌肉率(计算)
			ret.put("MuscleRate", muscleRate1);//肌肉率(固有)
			ret.put("MetastasisKcal", 370f+Math.round(21.6f*(weight - weight*bodyFatRate/100)));//代谢量
			ret.put("ViscusFatLevel", Integer.parseInt(result.substring(28, 30), 16));//内脏脂肪等级
			ret.put("BodyAge", Integer.parseInt(result.substring(30, 32), 16));//身体年龄
			// Protein is the absolute difference between the computed muscle rate and the water
			// percentage.
			ret.put("Protein", Math.abs(muscleRate2-waterPer));
		}
		return ret;
	}
}
