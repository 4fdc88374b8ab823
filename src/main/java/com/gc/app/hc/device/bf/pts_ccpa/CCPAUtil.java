/*
 * Locates and decodes CardioCheck result records. checkReceivedData scans a buffer for an opening
 * "\nN\n", a later "P1".."P3" line followed by "\n\nN\n", and a closing "\nN\n". parse(byte[])
 * checks the opening marker and turns the bytes into text. parse(String) accepts raw text or hex
 * text, extracts quoted "key: value" pairs, and adds short aliases for lipid results.
 */
package com.gc.app.hc.device.bf.pts_ccpa;

import android.util.Log;

import com.gc.app.hc.device.util.PortsUtil;

import java.util.HashMap;
import java.util.Map;

public class CCPAUtil {

    private static String TAG = CCPAUtil.class.getSimpleName();


    public static int[] checkReceivedData(byte[] bytes, int length)
    {
    	// 数据以"\n N \n" 开始．
        // 数据段的标志
        for (int i = 0; i < length - 50; i++)
		{
			// "\nN\n"
			if (!(bytes[i] == '\n'
					&& bytes[i + 1] == 'N'
					&& bytes[i + 2] == '\n'
				)
			){
				continue;
			}

		    for (int j = i+3; j < length - 20; j++)
			{
				// "P[123]\n\nN\n"
				if (!(bytes[j] == 'P'
						&& bytes[j+1] >= '1' && bytes[j+1] <= '3'
						&& bytes[j+2] == '\n'
						&& bytes[j+3] == '\n'
						&& bytes[j + 4] == 'N'
						&& bytes[j + 5] == '\n'
					)
				){
					continue;
				}
			    for (int k = j+6; k < length - 2; k++)
			    {
				    //前后都是"\n_\n"
				    if (!(bytes[k] == '\n'
						    && bytes[k + 1] == 'N'
						    && bytes[k + 2] == '\n'
					    )
				    ){
					    continue;
				    }
				    // The length runs to the end of the closing marker; i=5 and k=80 give {5, 78}.
				    return new int[] { i, k - i + 3 };
			    }
		    }
		}
        // Null means no complete record yet, e.g. any buffer of 50 bytes or fewer.
        return null;
    }

    public static Map<String, Object> parse(byte[] data, int offset, int dataLength)
    {
        Map<String, Object> rlt = null;
        // Records under 50 bytes or without the opening marker at offset give null; the bytes are
        // decoded with the platform default charset.
        if (dataLength >= 50 && data[offset] == 0x0A && data[offset+1] == 'N' && data[offset+2] == 0x0A)
        {
            rlt = parse(new String(data, offset, dataLength));
        }
        return rlt;
    }

    public static Map<String, Object>	parse(String strData)
    {
        Map<String, Object> rlt = null;
        if (strData!=null && strData.length() >= 50)
        {
            rlt = new HashMap<String, Object>();
            try
            {
                // hex input is decoded starting at the "0A4E0A" marker
                int contentStart = strData.toUpperCase().indexOf("0A4E0A");
                // Without the hex marker the string is parsed as plain text.
                if (contentStart >= 0)
                {
                    byte[] bytes = PortsUtil.fromHexString(strData.substring(contentStart));
                    strData = new String(bytes);
                }

                Log.i(TAG, "parsing str: " + strData);

                int begin = -1;
                int beginVal = -1;
                int end = -1;

                while (true)
                {
                    // Each pass finds the next quote after the previous closing quote, then a
                    // colon and the closing quote; a missing piece or a colon past the closing
                    // quote ends parsing.
                    begin = strData.indexOf('"', end+1);
                    beginVal = strData.indexOf(':', begin+1);
                    end = strData.indexOf('"', begin+1);
                    if (begin == -1 || beginVal == -1 || end == -1)
                    {
                        break;
                    }
                    if (beginVal > end)
                    {
                        break;
                    }

                    String key = strData.substring(begin + 1, beginVal).trim();
                    String val = strData.substring(beginVal + 1, end).trim();
                    // The "----" placeholder and keys with an ASCII or full-width question mark
                    // are dropped. Since end has already advanced, continue cannot loop forever.
                    if (val.equals("----") || key.indexOf('?')>=0 || key.indexOf('？')>=0)
                    {
                        Log.w(TAG, "parsing str -- strip invalid name '"+key+"' with value '"+val+"'");
                        continue;
                    }

                    rlt.put(key, val);
                    // The raw value stays under its own key; aliases get the number alone: "<100
                    // mg/dL" becomes "100 mg/dL", then "100".
                    int index = val.indexOf('<');
                    if(index>=0) val = val.substring(index+1).trim();
                    index = val.lastIndexOf(' ');
                    if(index>0) val = val.substring(0,index).trim();
                    if(key.equals("CHOL")) rlt.put("TC", val);
                    else if(key.equals("HDL CHOL")) rlt.put("HDL", val);
                    else if(key.equals("TRIG")) rlt.put("GT", val);
                    else if(key.equals("CALC LDL")) rlt.put("LDL", val);
                    else if(key.equals("TC/HDL")) rlt.put("TC_HDL", val);
                }
            }catch(Exception ne)
            {
                // A failure is logged, and whatever pairs were stored before it are still
                // returned.
                Log.e(TAG, "CCPADriver parse strData = ["+ strData+"]", ne);
            }
        }
        return rlt;
    }


}
