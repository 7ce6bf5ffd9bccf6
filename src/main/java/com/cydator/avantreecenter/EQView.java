/*
 * Draws a ten-band equalizer curve that the user can drag, and converts between screen positions
 * and dB values. onMeasure records the height and calls setPointList, which puts ten points on the
 * 0 dB line; measurePath then turns those points into a smooth cubic path. onDraw draws a dB and
 * frequency grid, strokes part of that path and fills the area under it. A touch moves the nearest
 * band's point, rebuilds the path and, on release, sends the band's dB value to an OnEQListener.
 * setEqGrid does the reverse and places the points from byte dB values; both directions convert
 * through rate(), which is 8 dB per eachheight pixels.
 */
package com.cydator.avantreecenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EQView extends View {

    private static final float POINTWIDTH = 4;
    /**
     * Share of the curve to draw, from 0 to 1. startAnimation animates it through setDrawScale,
     * and onDraw draws that share of the path length.
     */
    private float drawScale;
    private Paint gridPaint;
    private Paint wavePaint;

    private Point startPoint;

    // 当前曲线平滑度
    private float lineSmoothness;
    private Paint pointPaint;
    /**
     * The ten band points, ordered by x. Touch and setEqGrid change only their y, so drawPoint can
     * stop at the first point past the drawn end.
     */
    private List<Point> mPointList;

    /**
     * The curve's control polygon: for each segment, the two control points and the end point,
     * built alongside mPath.
     */
    private Path mAssistPath;
    private Path mPath;
    private PathMeasure mPathMeasure;


    private Point ctrpoint;
    private int viewWidth;
    private float commandX;
    private float commandY;
    private float waterHeight;
    private Paint shaderPaint;
    private Path shaderPath;
    private Paint fontPaint;
    private int viewHeight;
    private Point start;
    private boolean isInc;
    private OnEQListener listener;

    /**
     * Pixel gap between bands and between dB lines, set in setPointList from the view size.
     */
    int eachwidth ;
    int eachheight ;

    /**
     * Both are set to half of start.x (20 px) and used as margins around the grid.
     */
    float overheigh ;
    float overwidth;
    int movePointvalue ;
    private float defYAxis;

    private float defXAxis = 10;
    /**
     * Height from the latest onMeasure. setPointList uses it in place of the screen height.
     */
    int parentHeight;
    int offsetY;

    Point [] point = new Point[10];
    int[]   eqdata;

    public EQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化
        lineSmoothness = 0.2f;
        drawScale = 1f;
        defYAxis = 700f;
        defXAxis = 10;
        init();

    }

    private void init() {
        movePointvalue =1;
        mPath = new Path();
        shaderPath = new Path();
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1f);

         fontPaint = new Paint();
        fontPaint.setTextSize(25f);
        fontPaint.setStrokeWidth(1);
        fontPaint.setColor(Color.WHITE);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画笔颜色为白色
        pointPaint.setColor(Color.WHITE);
        //宽度4个像素
        pointPaint.setStrokeWidth(POINTWIDTH);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化画笔
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(0xff00ff00);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);

        // 笔触宽度
        wavePaint.setStrokeWidth(15f);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);

        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setColor(0xff00ff00);
        shaderPaint.setStyle(Paint.Style.FILL);
        ctrpoint =new Point();
    }

    /**
     * Puts ten points on the 0 dB line, taking the width from the display and the height from
     * parentHeight. Example: width 1080 and height 600 give eachwidth (1080-80)/9 = 111.11, cut to
     * 111, and eachheight (600-80)/2 = 260. The dB lines then sit at y 40, 300 and 560, and the
     * points at x 40, 151 and so on up to 1039.
     */
    public void setPointList()
    {

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        height=parentHeight;
        Log.e("screen ", ": width"+width +" height:"+height);
        start = new Point(40 ,40);

        overheigh = overwidth = start.x/2;

        eachwidth =(int)div(width-start.x*2,9,2);
        eachheight = (height -start.x*2)/2;

        // startPoint lies on the 0 dB line. The +8 dB line is at startPoint.y - eachheight and the
        // -8 dB line at startPoint.y + eachheight.
        startPoint = new Point(start.x,start.y+eachheight);
        Log.e("screen--", ""+width);
        Log.e("screen-- mapwidth", ""+( 4*eachwidth + 4*overwidth));

        mPointList = new ArrayList<>();
        mPointList.add(new Point(start.x ,start.y+eachheight));
        mPointList.add(new Point(start.x + eachwidth ,start.y+eachheight));
        mPointList.add(new Point(start.x + eachwidth*2 ,start.y+eachheight));
        mPointList.add(new Point(start.x + eachwidth*3 ,start.y+eachheight));
        mPointList.add(new Point(start.x + eachwidth*4 ,start.y+eachheight));
        mPointList.add(new Point(start.x +eachwidth*5 ,start.y+eachheight));
        mPointList.add(new Point(start.x +eachwidth*6 ,start.y+eachheight));
        mPointList.add(new Point(start.x +eachwidth*7,start.y+eachheight));
        mPointList.add(new Point(start.x +eachwidth*8,start.y+eachheight));
        mPointList.add(new Point(start.x +eachwidth*9,start.y+eachheight));
        // measurePath reads mPointList, so it has to run after the list is filled.
        measurePath();

    }

    /**
     * Rounds dp to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }
    /**
     * 设置曲线的平滑度
     *
     * @param lineSmoothness 平滑度
     */
    public void setLineSmoothness(float lineSmoothness) {
        // Rebuilds only when the value really changes. postInvalidate lets this be called from any
        // thread.
        if (lineSmoothness != this.lineSmoothness) {
            this.lineSmoothness = lineSmoothness;
            measurePath();
            postInvalidate();
        }
    }
    public void setDrawScale(float scale) {
        drawScale = scale;
        postInvalidate();
    }

    /**
     * ObjectAnimator finds setDrawScale through the "drawScale" property name, so renaming that
     * setter stops the animation. The curve grows from nothing to full length over duration ms.
     */
    public void startAnimation(long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "drawScale", 0, 1);
        animator.setDuration(duration);
        animator.start();
    }


    /**
     * Draws a 15 px dot at each point whose x is not past floats[0], which is the x of the drawn
     * curve's end. The break relies on the points being ordered by x.
     */
    private void drawPoint(Canvas canvas, float[] floats) {
        // 设置画笔
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(POINTWIDTH);
        circlePaint.setStyle(Paint.Style.FILL);

        for (Point pt : mPointList) {

            if(pt.x>floats[0])
                break;
            canvas.drawCircle(pt.x, pt.y,15, circlePaint);
        }
    }

    /**
     * A dash that is on for length*drawScale and off for length. With length set to the path
     * length, only the first drawScale share of the path shows.
     */
    private PathEffect getPathEffect(float length) {
        return new DashPathEffect(new float[]{length * drawScale, length}, 0);
    }

    /**
     * Builds mPath as cubic Bezier segments through the points, with tangents taken from the
     * neighbours: p is two points back, c the previous point, n the current one and x3 the next.
     * Example at smoothness 0.2 with p=(40,300), c=(151,300) and n=(262,170): x1 = 151 + 0.2*222 =
     * 195.4 and y1 = 300 + 0.2*(-130) = 274.
     */
    private void measurePath() {
        mPath = new Path();
        mAssistPath = new Path();

        final int size = 1;
        float px     = Float.NaN;
        float py     = Float.NaN;
        float cx     = Float.NaN;
        float cy     = Float.NaN;
        float nx     = Float.NaN;
        float ny     = Float.NaN;
        final int count   = mPointList.size();
        for (int i = 0; i < count; i++) {
            // Only the first pass reads the list here. Later passes get n, c and p from the shift
            // at the end of the loop.
            if (Float.isNaN(nx)) {
                final Point xy = mPointList.get(i);
                nx = xy.x;
                ny = xy.y;
            }

            // At the first point, c falls back to n and p falls back to c, so no tangent comes
            // from before the first point.
            if (Float.isNaN(cx)) {
                if (i > 0) {
                    final Point xy = mPointList.get(i - 1);
                    cx = xy.x;
                    cy = xy.y;
                } else {
                    cx = nx;
                    cy = ny;
                }
            }

            if (Float.isNaN(px)) {
                if (i > 1) {
                    final Point xy = mPointList.get(i - 2);
                    px = xy.x;
                    py = xy.y;
                } else {
                    px = cx;
                    py = cy;
                }
            }

            float x1, y1, x2, y2, x3, y3;

            if (i < count - size) {
                final Point xy = mPointList.get(i + size);
                x3 = xy.x;
                y3 = xy.y;
            } else {
                x3 = nx;
                y3 = ny;
            }

            if (i == 0) {
                mPath.moveTo(nx, ny);
                mAssistPath.moveTo(nx, ny);
        } else if (i > 0 && i < count) {
                // First control point: previous point moved along the direction from the point before it to the current point
                x1 = cx + lineSmoothness * (nx - px);
                y1 = cy + lineSmoothness * (ny - py);
                // Second control point: current point moved back along the direction from the previous point to the next point
                x2 = nx - lineSmoothness * (x3 - cx);
                y2 = ny - lineSmoothness * (y3 - cy);

                mPath.cubicTo(x1, y1, x2, y2, nx, ny);

                mAssistPath.lineTo(x1, y1);
                mAssistPath.lineTo(x2, y2);
                mAssistPath.lineTo(nx, ny);
            }

            // Left shift
            px = cx;
            py = cy;
            cx = nx;
            cy = ny;
            nx = x3;
            ny = y3;
        }


        // onDraw takes the curve length from this, so it has to be rebuilt after every change to
        // the points.
        mPathMeasure = new PathMeasure(mPath, false);
    }

    /**
     * Draws the grid, then the curve up to drawScale of its length, then its dots, then a gradient
     * fill below it. Returns early until setPointList has run.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 设置画笔
        if( mPointList== null)
            return;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1f);
        // Horizontal lines run from start.x minus 40 to 80 px past the last band, which is 0 to
        // 1079 in the 1080-wide example.
        float startX2 = start.x - overwidth*2;
        float  startY2 = start.y;
        float  stopX2 = startX2 + overwidth*2*2 + eachwidth*9;

        String [] dbvalues = new String[3];
        dbvalues[0]="8dB";
        dbvalues[1]="0";
        dbvalues[2]="-8dB";

        for(int i=0;i <3;i++) {
            canvas.drawLine(startX2, startY2, stopX2, startY2, gridPaint);
            canvas.drawText(dbvalues[i],startX2+12,startY2-15,fontPaint);
            startY2 +=eachheight;
        }

        float startX = start.x ;
        // Vertical band lines run from 20 px above the +8 dB line to 13 px below the -8 dB line,
        // which is 20 to 573 when eachheight is 260.
        float  startY = start.y-overwidth ;
        float  stopY =  startY + overheigh*2 +  eachheight*2 -7;


        String [] eqvalues = new String[10];
        eqvalues[0]=" 32";
        eqvalues[1]=" 64";
        eqvalues[2]=" 125";
        eqvalues[3]=" 250";
        eqvalues[4]=" 500";
        eqvalues[5]=" 1K";
        eqvalues[6]=" 2K";
        eqvalues[7]=" 4K";
        eqvalues[8]=" 8K";
        eqvalues[9]=" 16K";



        for(int i=0;i < 10 ;i++) {
            canvas.drawLine(startX, startY, startX, stopY, gridPaint);
            canvas.drawText(eqvalues[i],startX-25,stopY+25-6,fontPaint);
            startX += eachwidth;
        }


        fontPaint = new Paint();
        fontPaint.setTextSize(25f);
        fontPaint.setStrokeWidth(1);
        fontPaint.setColor(Color.WHITE);


        Paint curvePaint = new Paint();
        curvePaint.setColor(Color.RED);
        curvePaint.setStrokeWidth(10);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setAntiAlias(true);
        curvePaint.setDither(true);
        curvePaint.setColor(this.getResources().getColor(R.color.colorLineGreen));

        // 绘制路径


        Path dst = new Path();
        dst.rLineTo(0,0);
        // drawScale 0.5 on a 1000 px path draws the first 500 px.
        float length = mPathMeasure.getLength() * drawScale;

        // getSegment returns false for a zero length, so at drawScale 0 no curve, dots or fill are
        // drawn.
        if (mPathMeasure.getSegment(0, length, dst, true)) {
            canvas.drawPath(dst, curvePaint);

            float [] pos = new float[2];
            // pos receives the x,y of the drawn end, which drawPoint uses to show only the dots
            // the curve has reached.
            mPathMeasure.getPosTan(length, pos, null);

            drawPoint(canvas,pos);

            // Extends the curve down to the -8 dB line and back to the first band, forming the
            // area filled below the drawn part of the curve. These segments are appended to dst.
            dst.lineTo(pos[0],startPoint.y+eachheight);
            dst.lineTo(start.x,startPoint.y+eachheight);

            // 关闭图形
              dst.close();

            // 绘制阴影

            int[] colors = new int[]{Color.TRANSPARENT,this.getResources().getColor(R.color.colorLineGreen)};
            float[] positions = new float[]{0, 1};
            // The gradient runs from transparent at the 0 dB line to full colour at startPoint.y +
            // 2*eachheight, which is below the -8 dB line. So the fill reaches only half strength
            // at its bottom edge, and CLAMP keeps anything above 0 dB transparent.
            LinearGradient linearGradient = new LinearGradient(startPoint.x, startPoint.y, startPoint.x,
                    startPoint.y+eachheight*2, colors, positions, Shader.TileMode.CLAMP);
            shaderPaint.setShader(linearGradient);
            canvas.drawPath(dst, shaderPaint);
        }
    }

    /**
     * Both move and up events reposition points. Other actions are ignored, but returning true
     * still consumes them, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("checkEvent","is:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for(int i = 0;i<mPointList.size();i++)
                {

                    Point pt = mPointList.get(i);

                    // A band reacts to touches within 50 px on either side of its x. If eachwidth
                    // is under 100, one touch can move two neighbouring bands.
                    if( event.getX() > pt.x-50 && event.getX()<pt.x+50)
                    {
                        pt.y= (int)event.getY();

                        // Clamps y between the +8 and -8 dB lines, both shifted up 2 px: 38 to 558
                        // when startPoint.y is 300 and eachheight is 260.
                        if( event.getY()  >  startPoint.y+eachheight - 2){
                            pt.y= startPoint.y+eachheight -2;
                        }
                        if ( event.getY() <  startPoint.y-eachheight - 2){
                            pt.y= startPoint.y-eachheight - 2;
                        }

                        refeshPointList(i,pt.y);

                        measurePath();
                        invalidate();

                        if( listener != null) {
                            // Converts pixels to dB with zero at startPoint.y - 2. Example: y 170
                            // gives diff 128, times rate 0.03076923 = 3.94, rounded to 4. The
                            // clamp keeps the result within ±8.
                            double diff=( startPoint.y-2)  - pt.y;
                            double newY = diff * rate();
                            newY = Math.round(newY);

                            // The listener gets only the final value on release, not each move.
                            if( event.getAction() == MotionEvent.ACTION_UP){

                                listener.onEQPost(i,newY);
                                Log.e("eqdata calu new value", "diff:" + diff + "=>rate" + rate() + "=>newY:" + newY);

                            }

                        }

                    }

                }
                break;
        }
        return true;
    }

    /**
     * Sets the y of the point at index and rebuilds the list from the same Point objects.
     * An index outside the list changes nothing.
     */
    public void refeshPointList(int index,int newPointY) {

        List<Point> mlist = new ArrayList<>();
        for(int j = 0;j < mPointList.size();j++)
        {
            Point listpt = mPointList.get(j);
            if(j ==index) {
                listpt.y = newPointY;
            }

            Log.e("eqdata new point=> ", "x:"+listpt.x+ " y:"+listpt.y);
            mlist.add(listpt);

        }
        mPointList = mlist;


    }

    public void setOnEQListener(OnEQListener l){
        listener = l;
    }

    /**
     * Logs the first five bytes, so inEqData needs at least five entries.
     */
    public void setLocalEqGrid(int index,byte[] inEqData){
        Log.e("setLocalEqGrid", "1:" + inEqData[0] + "|| 2:" + inEqData[1] + "|| 3:" + inEqData[2] + "|| 4:" + inEqData[3] + "|| 5:" + inEqData[4]);
           setEqGrid(index,inEqData);
    }

    /**
     * Sets each band from a dB byte: pixels = dB / rate, cut to an int, then passed to converToY.
     * Example: 4 with rate 0.03076923 gives 130.00, so y = 300 - 130 = 170. inEqData needs an
     * entry for each of the ten points, and the points must already exist from measuring. Null
     * input is ignored.
     */
    public void setEqGrid(int index,byte[] inEqData) {
        if (inEqData == null) {
            return;
        }else{
            List<Point> mlist = new ArrayList<>();
            for(int j = 0; j < mPointList.size(); j++){
                Point listpt = mPointList.get(j);

                listpt.y = converToY((int)div(inEqData[j],rate(),2));

                mlist.add(listpt);
            }
            mPointList = mlist;
            Log.e("set_eqgridemau raw", "1:" + inEqData[0] + "|| 2:" + inEqData[1] + "|| 3:" + inEqData[2] + "|| 4:" + inEqData[3] + "|| 5:" + inEqData[4]);
            measurePath();
            invalidate();

        }

    }


    /**
     * dB per pixel, to 8 decimals: 8 / 260 = 0.03076923. Throws ArithmeticException while
     * eachheight is 0.
     */
    public  double rate(){
        return div(8,eachheight,8);
    }

    /**
     * Going through Double.toString keeps each value's decimal form, so 8/260 becomes exactly
     * 0.03076923 at scale 8 with half-up rounding.
     */
    public  static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Every branch amounts to startPoint.y - diffY, so positive values move up and negative ones
     * move down. Example: -130 gives 430 when startPoint.y is 300.
     */
    public int converToY(int diffY){

            int newY =startPoint.y;
          if( diffY >0)
                 newY = startPoint.y  - diffY;
           else if  ( diffY == 0 )
                newY = startPoint.y;
             else if  ( diffY < 0 )
                newY = startPoint.y  +(diffY*-1);
          return newY;

    }

    /**
     * Receives the band index (0 to 9) and its rounded dB value when a drag ends.
     */
    public interface OnEQListener {
        void onEQPost(int index,double eqvalue);
    }

    /**
     * Rebuilds the points on every measure, so earlier drags or setEqGrid values are reset to 0
     * dB.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setPointList();
    }

}
