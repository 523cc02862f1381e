/*
 * Builds drawing styles, Effect objects configured with Paint settings, by integer key and caches
 * each one, so every key is configured once and later getPaint calls return the same object. The
 * switch groups keys into a few kinds: translucent black whose alpha falls with the key, solid
 * colours that also set mode to 1, text styles with a fifth constructor argument and an alignment,
 * and stroke styles with round joins and caps. A caller that changes a returned Effect changes it
 * for every later user of that key.
 */
package game.render;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

import com.game.core.GameBean;

import app.game.graphics.Effect;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 默认的画笔。
 */
public class PaintFactory {
    /**
     * Entries live for the factory's life; each key maps to the single Effect built on its first
     * request.
     */
    public ConcurrentSkipListMap<Integer, Effect> paints;

    public PaintFactory(GameBean gameBean) {
        paints = new ConcurrentSkipListMap<>();
    }

    /**
     * 得到画笔。
     *
     * @param key 模式
     * @return Paint 画笔
     */
    public Effect getPaint(int key) {
        Effect paint = paints.get(key);

        if (null == paint) {
            switch (key) {
                case 19:
                case 18:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24: {
                    // Alpha steps down by 30 per key from 17: key 17 gives 255, 20 gives 165 and
                    // 24 gives 45, staying positive across 17..24.
                    int alpha = 255 - ((key - 17) * 30);
                    paint = new Effect(alpha, 0x00, 0x00, 0x00);
                    break;
                }

                case 1: {
                    paint = new Effect(255, 0x00, 0x00, 0x00);
                    break;
                }

                case 12: {
                    paint = new Effect(155, 0x00, 0x00, 0x00);
                    break;
                }

                case 25: {
                    paint = new Effect(255, 0x71, 0xc3, 0x55);
                    // mode is a field of Effect set directly after construction; these colour
                    // cases all set it to 1, while the text and stroke cases leave it untouched.
                    paint.mode = 1;
                    break;
                }

                case 26: {
                    paint = new Effect(255, 0xfe, 0x9a, 0x06);
                    paint.mode = 1;
                    break;
                }

                case 8: {
                    paint = new Effect(255, 0x6b, 0xa5, 0x0f);
                    paint.mode = 1;
                    break;
                }

                case 27: {
                    paint = new Effect(255, 0xff, 0xff, 0xff, 5);
                    // The stroke settings make this style draw 5-pixel outlines with rounded
                    // corners and ends instead of filling shapes.
                    paint.setStrokeWidth(5);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    break;
                }

                case 3: {
                    paint = new Effect(255, 0xf5, 0x95, 0x63);
                    paint.mode = 1;
                    break;
                }


                case 4: {
                    paint = new Effect(255, 0x95, 0x95, 0x95);
                    paint.mode = 1;
                    break;
                }

                case 5: {
                    paint = new Effect(255, 0x00, 0x00, 0x00, 40);
                    // Center alignment makes the x coordinate mark the text's midpoint; keys 15
                    // and 6 use RIGHT and LEFT instead.
                    paint.setTextAlign(Paint.Align.CENTER);
                    break;
                }

                case 7: {
                    paint = new Effect(255, 0xff, 0xff, 0xff, 80);

                    paint.setTextAlign(Paint.Align.LEFT);
                    // setARGB after construction replaces the colour passed to the constructor, so
                    // this style outlines in opaque black with a 10-pixel stroke.
                    paint.setARGB(255, 0x00, 0x00, 0x00);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(10);
                    break;
                }

                case 6: {
                    paint = new Effect(255, 0x00, 0xD2, 0xff, 80);
                    paint.setTextAlign(Paint.Align.LEFT);
                    break;
                }

                case 9: {
                    paint = new Effect(255, 0xff, 0xff, 0xff, 60);
                    paint.setTextAlign(Paint.Align.CENTER);
                    break;
                }

                case 11: {
                    paint = new Effect(255, 0xff, 0xff, 0xff, 60);
                    paint.setTextAlign(Paint.Align.CENTER);
                    break;
                }

                case 10: {
                    paint = new Effect(255, 0xbe, 0x1b, 0x41);
                    paint.mode = 1;
                    break;
                }

                case 2: {
                    paint = new Effect(200, 0x06, 0x9a, 0xfe);
                    paint.mode = 1;
                    break;
                }

                case 16: {
                    paint = new Effect(255, 0x00, 0x00, 0x00);
                    break;
                }

                case 15: {
                    paint = new Effect(255, 0x00, 0x00, 0x00, 40);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    break;
                }

                case 13: {
                    //光源位置
                    float[] direction = new float[]{1, 1, 1};

                    //环境光强度
                    float light = 0.4f;

                    //镜面反射系数
                    float specular = 6f;

                    //浮雕范围
                    float blur = 3.5f;

                    // EmbossMaskFilter shades the stroke as if lit from the given direction,
                    // giving the 10-pixel outline a raised look; dithering smooths the gradient it
                    // produces.
                    EmbossMaskFilter maskFilter = new EmbossMaskFilter(direction, light, specular, blur);
                    paint = new Effect(255, 0x3f, 0x3f, 0xf2);
                    paint.setStrokeWidth(10f);
                    paint.setMaskFilter(maskFilter);

                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    break;
                }

                case 14: {
                    paint = new Effect(255, 0x50, 0xcd, 0xe4);
                    // Same round stroke setup as key 13 but twice as wide and without the emboss
                    // filter.
                    paint.setStrokeWidth(20f);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    break;
                }
            }

            paints.put(key, paint);
        }

        return paint;
    }
}
