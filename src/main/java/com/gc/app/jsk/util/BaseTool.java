/*
 * Static helpers for the app's screens: numeric-string parsing with half-up rounding, regex input
 * checks, confirm and list dialogs, toasts, dp and pixel conversion, circular bitmap cropping,
 * full-width and half-width character conversion, and small TextView and EditText tweaks. The
 * number getters go through BigDecimalDouble and the validators through the Pattern fields at the
 * end of the class. The only mutable state is the single Toast reused by showToast.
 */
package com.gc.app.jsk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 基础工具类
 */
public class BaseTool {

    /**
     * Rounds the decimal text to bit places with HALF_UP, e.g. "2.345" with 2 gives "2.35". Blank,
     * whitespace-only or "null" input gives "0.00" whatever bit is, and text BigDecimal cannot
     * parse throws NumberFormatException.
     */
    public static String BigDecimalDouble(String str, int bit) {
        if (isEmpty(str)) {
            return "0.00";
        }
        BigDecimal bds = new BigDecimal(str);
        return bds.setScale(bit, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static void callByTeleNum(final Context context, String telNum, boolean isCall) {
        if (isEmpty(telNum)) {
            showToast(context, "号码为空");
            return;
        }
        Intent intent;
        // ACTION_CALL places the call straight away and needs the CALL_PHONE permission;
        // ACTION_DIAL only opens the dialer with the number filled in.
        if (isCall) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
        } else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum));
        }
        context.startActivity(intent);
    }

    public static void dialog(Context context, String info, final OnDialogListener onDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(info);
        builder.setTitle("提示");
        // Confirm dismisses the dialog and then calls the listener, which must not be null; cancel
        // only dismisses.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogListener.onDialog();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 把dip转换为像素值
     * 
     * @param context
     * @param dp
     * @return
     */
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * scale + 0.5f);
    }

    // 输入框获取焦点并显示错误提示
    public static void editError(EditText et, String sub) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // The message is wrapped in a font tag and parsed as HTML, so markup characters in sub are
        // interpreted rather than shown.
        et.setError(Html.fromHtml("<font color='blue'>" + sub + "</font>"));

    }

    /**
     * 全角 --》 半角
     */
    public static String fullWidthToHalfWidth(String input) {
        if (!isEmpty(input)) {
            char c[] = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // Full-width space becomes an ordinary space, and characters strictly between
                // 65280 and 65375 move down by 65248, e.g. 65313 becomes 65; everything else is
                // left as it is.
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                }
                if (c[i] > 65280 && c[i] < 65375)
                    c[i] = (char) (c[i] - 65248);
            }
            input = new String(c);
        }
        return input;
    }

    /**
     * 半角 —》 全角
     */
    public static String halfWidthToFullWidth(String input) {
        if (!isEmpty(input)) {
            char c[] = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // Reverse mapping: space becomes 12288 and printable ASCII 33 to 126 moves up by
                // 65248, e.g. 65 becomes 65313; other characters are unchanged.
                if (c[i] == 32) {
                    c[i] = (char) 12288;
                    continue;
                }
                if (c[i] > 32 && c[i] < 127)
                    c[i] = (char) (c[i] + 65248);
                else
                    c[i] = c[i];
            }
            input = new String(c);
        }
        return input;
    }

    /**
     * 局部改变字体颜色
     * 
     * @param text
     * @param color
     *            改变的颜色
     * @param start
     *            改变颜色开始位置
     * @param end
     *            改变颜色结束位置
     * @return
     */
    public static SpannableString getColorSpan(String text, int color, int start, int end) {
        SpannableString ss = new SpannableString(text);
        // The span is applied only when 0 <= start < end <= length; otherwise the text comes back
        // uncoloured. For "abcdef" with 2 and 4 the colour covers "cd".
        if (start >= 0 && start < text.length() && end > start && end <= text.length()) {
            ss.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * This and getFloatByString parse through BigDecimalDouble, so the value is already rounded to
     * two places: "3.14159" gives 3.14.
     */
    public static double getDoubleByString(String str) {
        if (isEmpty(str)) {
            return 0f;
        }
        return Double.valueOf(BigDecimalDouble(str, 2)).doubleValue();
    }

    public static String getDoubleStrByString(String str) {
        if (isEmpty(str)) {
            return "0.00";
        }
        return BigDecimalDouble(str, 2);
    }

    public static float getFloatByString(String str) {
        if (isEmpty(str)) {
            return 0f;
        }
        return Float.valueOf(BigDecimalDouble(str, 2)).floatValue();
    }

    public static long getLongByString(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        // There is no rounding step here, so text with a decimal point such as "1.5" makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(str).longValue();
    }

    public static Drawable getResourceId(Context context, String imageName) {
        String pkgName = context.getPackageName();

        // 获取imageName图片资源的ID，其实是一个地址可以为0，也可以为正数。
        int resId = context.getResources().getIdentifier(imageName, "drawable", pkgName);

        return context.getResources().getDrawable(resId);
    }

    /**
     * 得到圆形的bitmap
     * 
     * @param bitmap
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The crop is a circle centred on the bitmap with the shorter side as diameter: for
        // 100x60, roundPx is 60, rect is (20, 0, 80, 60) and the corner radius is 30, which turns
        // the rounded rectangle into a circle.
        int roundPx = width < height ? width : height;
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(width / 2 - roundPx / 2, height / 2 - roundPx / 2, width / 2
                + roundPx / 2, height / 2 + roundPx / 2);

        final RectF rectF = new RectF(rect);
        final float roundPx2 = roundPx / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx2, roundPx2, paint);

        // SRC_IN keeps source pixels only where the circle was drawn, so the rest of output stays
        // transparent; the same rect is used as source and destination, so nothing is scaled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 判断是否是邮箱
     * 
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {
        if (strEmail == null || strEmail.trim().length() == 0) {
            return false;
        } else {
            return emailer.matcher(strEmail).matches();
        }
    }

    /**
     * 判断是否是数字
     */
    public static boolean isNumber(String strNumber) {
        if (strNumber == null || strNumber.trim().length() == 0) {
            return false;
        } else {
            // Digits only, with no sign or decimal point: "120" matches, "-1" and "1.5" do not.
            // Blank input is rejected above even though the pattern would match an empty string.
            return number.matcher(strNumber).matches();
        }
    }

    /**
     * 判断是否是浮点数
     */
    public static boolean isFloat(String strFloat) {
        if (strFloat == null || strFloat.trim().length() == 0) {
            return false;
        } else {
            // Accepts an optional sign, forms like "1.", ".5" and "2", and an optional exponent
            // such as "1.5e-3".
            return floatp.matcher(strFloat).matches();
        }
    }

    /**
     * 判断是否是身份证号码
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null || idCard.trim().length() == 0) {
            return false;
        } else {
            // Accepts 17 digits followed by a digit or X or x, or exactly 15 digits.
            return idcard.matcher(idCard).matches();
        }
    }

    /***
     * 判断字符串是否为空
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        boolean result = true;
        // The literal text "null" also counts as empty, as does any string made only of spaces,
        // tabs, carriage returns and line feeds: "  \n" is empty, " a" is not.
        if ((str == null) || (str.length() == 0) || str.equals("null")) {
            return result;
        } else {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                    result = false;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Expects 11 digits beginning with 13, 14, 15 or 18; the argument must not be null.
        return mobile.matcher(mobiles).matches();
    }

    /**
     * 验证固定电话号码
     * 
     * @param phone
     *            电话号码，格式：区号-号码
     * @return
     */
    public static boolean isTelPhone(String phone) {
        // Expects a 3- or 4-digit area code, a hyphen and 7 or 8 digits; the argument must not be
        // null.
        return telphone.matcher(phone).matches();
    }

    public static void listDialog(Context context, final String[] items, String title, final OnItemDialogListener listener) {
        // Tapping an item dismisses the dialog and passes its index to the listener; the cancel
        // button has no listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onDialog(which);
            }
        }).setNegativeButton("取消", null);
        builder.show();

    }

    /**
     * 把像素值转换为dip
     * 
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5,
        // truncated to 3.
        return (int) (px / scale + 0.5f);
    }

    // 设置Button四周图标的大小
    public static void setDrawableBounds(Context context, Button b, int w, int h) {
        if (b != null) {
            // The array holds the left, top, right and bottom drawables. Each present one gets w
            // by h dp bounds, and setCompoundDrawables is used because it keeps those bounds
            // rather than applying intrinsic sizes.
            Drawable[] drawables = b.getCompoundDrawables();
            if (drawables[0] != null) {
                drawables[0].setBounds(0, 0, dip2px(context, w), dip2px(context, h));
            }
            if (drawables[1] != null) {
                drawables[1].setBounds(0, 0, dip2px(context, w), dip2px(context, h));
            }
            if (drawables[2] != null) {
                drawables[2].setBounds(0, 0, dip2px(context, w), dip2px(context, h));
            }
            if (drawables[3] != null) {
                drawables[3].setBounds(0, 0, dip2px(context, w), dip2px(context, h));
            }
            b.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * One Toast is reused across calls, so a new message replaces the text being shown instead of
     * queueing another toast; it is built from the application context.
     */
    private static Toast mToast;

    public static void showToast(final Context context, String message) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    public static void strikeThruText(TextView tv) {
        // setFlags replaces the paint's whole flag set with this one flag rather than adding it.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * 截断TextView文本，最后以"..."结尾
     * 
     * @param view
     * @param maxLine
     */
    public static void truncate(final TextView view, final int maxLine) {
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Runs on global layout, when line counts are known. With more than
                        // maxLine lines, it keeps text up to the end of zero-based line maxLine -
                        // 1, less three characters for the ellipsis: if that line ends at 40, 37
                        // characters plus "..." remain.
                        if (view.getLineCount() > maxLine) {
                            int lineEndIndex = view.getLayout().getLineEnd(maxLine - 1);
                            String text = view.getText().subSequence(0, lineEndIndex - 3) + "...";
                            view.setText(text);
                        }
                    }
                });
    }

    /***
     * Gets a method from the given class object
     */
    public static Method findMethod(Class<?> cls, String name, Class<?>[] paramTypes) {
        // Walks up the superclass chain with getDeclaredMethod, so it also finds non-public
        // methods declared on ancestors. Interfaces are not searched, and null comes back once the
        // chain is exhausted.
        while (cls != null)
            try {
                return cls.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            }
        return null;
    }

    public interface OnItemDialogListener {
        public void onDialog(int position);
    }

    public interface OnDialogListener {
        public void onDialog();
    }

    /**
     * 邮箱
     */
    private static final Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 手机
     */
    private static final Pattern mobile = Pattern
            .compile("^(13|14|15|18)[0-9]{9}$");

    /**
     * 电话
     */
    private static final Pattern telphone = Pattern.compile("\\d{3,4}-\\d{7,8}");

    /**
     * 数字
     */
    private static final Pattern number = Pattern.compile("^[0-9]*$");

    /**
     * 身份证格式
     */
    private static final Pattern idcard = Pattern
            .compile("^[0-9]{17}([0-9]|X|x)|([0-9]){15}$");

    private static final Pattern floatp = Pattern
            .compile("^[+-]?([0-9]*\\.?[0-9]+|[0-9]+\\.?[0-9]*)([eE][+-]?[0-9]+)?$");
}
