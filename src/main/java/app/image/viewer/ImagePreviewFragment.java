/*
 * Shows one image from the Serializable "imgBean" argument in a zoomable PhotoView, loading its
 * imgUrl with Glide. The inflated view is kept in rootView, so later onCreateView calls return the
 * same view after detaching it from its old parent instead of inflating again. Tapping the image
 * shows toasts with the PhotoView's info and its scaleX.
 */
package app.image.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ImgBean;

public class ImagePreviewFragment extends Fragment {
    PhotoView photoView;
    private View rootView;
    int refreshCount = 1;


    public void initHandler() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 处理消息
                if (msg.what == 1) {
                    // A message with what == 1 increments refreshCount by one; other message codes
                    // only reach the superclass handler.
                    refreshCount = refreshCount + 1;
                }

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The argument is read on every call, though it is used only when the view is first
        // inflated.
        ImgBean imgBean = (ImgBean) getArguments().getSerializable("imgBean");
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_big_img, container, false);
            initHandler();
            this.photoView = this.rootView.findViewById(R.id.img);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // enable() turns on PhotoView's gesture zoom for the FIT_CENTER image.
            photoView.enable();

            Glide.with(getContext())
                    .load(imgBean.imgUrl) // 图片链接或者本地路径
                    .into(photoView); // 目标 ImageView

            LinearLayout top_menu = rootView.findViewById(R.id.top_menu);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast.ToastUtil.show("图片宽度" + photoView.getInfo());
                    toast.ToastUtil.show("图片宽度1" + photoView.getScaleX());
                }
            });

            return rootView;
        } else {
            // Do not inflate the layout again.
            // Removing the preview frame from view group
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        return this.rootView;
    }


}
