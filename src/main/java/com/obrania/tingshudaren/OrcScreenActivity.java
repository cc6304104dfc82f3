/*
 * Runs text recognition on a picture and passes the recognised text to another page. onCreate
 * shows a loading dialog and runs processImage through x.task().run. processImage decodes the
 * image at the bundle's path at half resolution, makes it the shared predictor's input and runs
 * the model. On success it opens page 2034 with the text under "wenziResult" and finishes this
 * screen. A picture picked through onActivityResult with request code 3 follows the same predictor
 * path after one second. onTouchEvent maps each result polygon from image pixels to screen
 * coordinates and reports any box that contains a tap.
 */
package com.obrania.tingshudaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.geo.PolygonUtils;

import com.baidu.paddle.lite.demo.ocr.OcrResultModel;
import com.bumptech.glide.Glide;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MathUtils;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.luck.picture.lib.entity.LocalMedia;

import toast.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.luck.picture.lib.PictureSelector;

public class OrcScreenActivity extends LocationBaseActivity {
    /**
     * The current model input, replaced by processImage or by a picked picture.
     */
    public Bitmap bitmap;
    public ImageView previewView;
    public String resultText;
    public ImageView thumbView;
    QMUITipDialog loadingDialog;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 carries PictureSelector results. Other codes are left to the superclass
        // only.
        if (requestCode ==3) {
            File file = null;
            if(data!=null){
                ArrayList albumPaths = new ArrayList();
                Iterator ter = PictureSelector.obtainMultipleResult(data).iterator();
                // When several pictures are picked, file ends up as the last one, so only that
                // picture is recognised.
                while (ter.hasNext()) {
                    String localPath = TrStatic.getMediaPath((LocalMedia) ter.next());
                    file = new File(localPath);
                    albumPaths.add(localPath);
                }
            }
            // If there is no data or nothing was picked, file stays null and no recognition runs.
            if (file == null) {
                return;
            }
            Glide.with(this).load(file).into(thumbView);
            bitmap = BitmapFactory.decodeFile(file.toString());
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置Model所需参数
                    MyApplication.predictor.setInputImage(bitmap);
                    boolean result = onRunModel();
                    if (result) {
                        onRunModelSuccessed();
                    }
                }
            },1000);
        }
    }

    /**
     * Cuts the largest centered region of srcBitmap with the newWidth:newHeight ratio, without
     * scaling. For example, a 1000x500 source cropped to 100x100 has ratio 2 > 1, so cropWidth =
     * 100*500/100 = 500 and cropHeight = 500, starting at x = (1000-500)/2 = 250, y = 0. Integer
     * division truncates the sizes.
     */
    public static Bitmap centerCrop(final Bitmap srcBitmap, int newWidth, int newHeight) {

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int cropWidth;
        int cropHeight;
        if ((double) width / height > (double) newWidth / newHeight) {
            cropWidth = newWidth * height / newHeight;
            cropHeight = height;
        } else {
            cropHeight = newHeight * width / newWidth;
            cropWidth = width;
        }

        Bitmap ret = Bitmap.createBitmap(srcBitmap, width > cropWidth ? (width - cropWidth) / 2 : 0, height > cropHeight ? (height - cropHeight) / 2 : 0, cropWidth, cropHeight, null, false);
        // createBitmap may hand back the source itself when nothing is cropped
        if (ret != srcBitmap) {
            // Callers must not use srcBitmap after this call unless it came back as the result.
            srcBitmap.recycle();
        }

        return ret;
    }
    @Override
    public void doEvent(MessageBean event) {
        super.doEvent(event);
        if (event.getCode() == 1002) {
            ((Boolean) event.getData()).booleanValue();
        }
    }


    public void processImage() {
        // The path comes from the launch bundle under "a221130002". A missing key passes null to
        // new File, which throws NullPointerException.
        String rawImgPath = paramBundle.getString("a221130002");
        paramBundle.getString("fromXiangji");
        File imgFile = new File(rawImgPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 decodes at half width and half height, so for example 4000x3000
        // becomes 2000x1500, a quarter of the pixels.
        options.inSampleSize = 2;
        final Bitmap rawBitmap = BitmapFactory.decodeFile(imgFile.toString(), options);
        if (StringUtils.isBlank(null)) {
            bitmap = rawBitmap;
        } else {
            bitmap = centerCrop(rawBitmap, TrStatic.getScreenWidth(), TrStatic.getScreenHeight());
        }
        // 设置Model所需参数
        MyApplication.predictor.setInputImage(bitmap);
        // The preview update is posted through x.task().post instead of touching previewView
        // directly from this method.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                previewView.setImageBitmap(bitmap);
            }
        });

        // 识别图片
        boolean result = onRunModel();
        // The loading dialog is dismissed after the run, whether it succeeds or not.
        if (result) {
            // On success, both onRunModelSuccessed and the dismiss run together in a task posted
            // 20 ms later.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRunModelSuccessed();
                    loadingDialog.dismiss();
                }
            }, 20);
        } else {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orc_screen);
        hasEvenBus = true;
        titleBar = "读取文字中";
        Minit(this,true);
        previewView = findViewById(R.id.preview);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled=false;

        // The dialog is shown before recognition starts, and processImage dismisses it on both
        // outcomes.
        loadingDialog = new QMUITipDialog.Builder(thisActivity).setIconType(1).setTipWord("文字识别中").create();
        loadingDialog.show();
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    processImage();
                }
            });
    }
    public boolean onRunModel() {
        // runModel is called only when the predictor reports a loaded model. If loading failed in
        // MyApplication, every run returns false.
        return MyApplication.predictor.isLoaded() && MyApplication.predictor.runModel();
    }
    /**
     * Reads the annotated image and text from the predictor, opens page 2034 with the text and
     * finishes this screen. The preview shows the annotated image only when it is non-null.
     */
    public void onRunModelSuccessed() {
        Bitmap outputImage =  MyApplication.predictor.outputImage();
        resultText =  MyApplication.predictor.outputResult();
        Bundle bundle = new Bundle();
        bundle.putString("wenziResult", resultText);
        AppNavigator.openPage(2034,bundle);
        finish();
        if (outputImage != null) {
            previewView.setVisibility(View.VISIBLE);
            previewView.setImageBitmap(outputImage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the finger lifts, the tap's raw screen point is tested against each recognised box
        // after that box is mapped onto the preview.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ToastUtil.log("event.getY---" + (event.getY()));
            Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            ArrayList<OcrResultModel> results =  MyApplication.predictor.getOutResults();
            //预览框显示的图片的高度、宽度
            Bitmap outputImage =  MyApplication.predictor.outputImage();
            int height = outputImage.getHeight();
            int width = outputImage.getWidth();

            double ivAspectRatio = MathUtils.div(height, width, 10);//预览图片的 高/宽
            double ivWidth = previewView.getWidth();//预览框宽度
            double ivHeight = previewView.getHeight();//预览框高度

            double hInW = MathUtils.div(previewView.getHeight(), previewView.getWidth(), 10);//预览框高宽比
            BigDecimal ivBigDecimal = new BigDecimal(ivAspectRatio);
            BigDecimal hInWBigDecimal = new BigDecimal(hInW);
            double bitmapFitWidth = 0;
            double bitmapFitHeight = 0;
            // If the image's height/width ratio is larger than the view's, the image fits the
            // view's height; otherwise it fits the width. For example, a 1000x2000 image in a
            // 500x500 view has ratio 2 > 1, so the fitted height is 500 and the fitted width is
            // 500/2 = 250.
            if (ivBigDecimal.compareTo(hInWBigDecimal) > 0) {
                bitmapFitHeight = previewView.getHeight();//预览图片在预览框中的结果高度
                bitmapFitWidth = MathUtils.div(bitmapFitHeight, ivAspectRatio, 10); //预览图片预览框中的结果宽度
            } else {
                bitmapFitWidth = previewView.getWidth();//预览图片在预览框中的结果宽度
                bitmapFitHeight = ivAspectRatio * bitmapFitWidth; //预览图片预览框中的结果高度
            }
            for (int i = 0; i < results.size(); i++) {
                List<Point> dots = new ArrayList<>();
                List<Point> ps = results.get(i).getPoints();

                double scaleP;
                // Scale from image pixels to view pixels along the fitted side. In the example
                // above it is 500/2000 = 0.25.
                if (ivBigDecimal.compareTo(hInWBigDecimal) > 0) {
                    scaleP = MathUtils.div(ivHeight, height, 10);
                } else {
                    scaleP = MathUtils.div(ivWidth, width, 10);
                }
                for (int pnum = 0; pnum < ps.size(); pnum++) {
                    Point p = new Point();
                    p.x = ps.get(pnum).x;
                    p.y = ps.get(pnum).y;

                    int m_height = previewView.getHeight();
                    int m_width = previewView.getWidth();

                    int[] imageiv_localtion = new int[2];
                    previewView.getLocationOnScreen(imageiv_localtion);
                    System.out.println("getLocationOnScreen:" + imageiv_localtion[0] + "," + imageiv_localtion[1]);
                    // The margins center the fitted image. In the example the left margin is
                    // (500-250)/2 = 125 and the top margin is 0, so an image point (400, 800)
                    // lands at (125+100, 0+200) plus the view's screen position.
                    int ivTop = imageiv_localtion[1] + (m_height - (int) bitmapFitHeight) / 2;
                    p.x = imageiv_localtion[0] + (m_width - (int) bitmapFitWidth) / 2 + (int) (p.x * scaleP);
                    p.y = ivTop + (int) (p.y * scaleP);

                    dots.add(p);
                }
                ToastUtil.log("0---->");
                ToastUtil.log(dots);
                ToastUtil.log(point);
                // Each polygon that contains the tap fires its own toast and event 10015, so
                // overlapping boxes can all report the same tap.
                if (PolygonUtils.containsPoint(dots, point) == true) {
                    TrStatic.showToast("点击了" + results.get(i).getLabel());
                    SuperBean commenCallBackBean = new CommonBean();
                    commenCallBackBean.setSummary(results.get(i).getLabel());
                    sendEvent(10015, commenCallBackBean);
                    ToastUtil.log("event.getY--->点击了哦");
                } else {
                    ToastUtil.log("event.getY--->点击了错误了");
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
