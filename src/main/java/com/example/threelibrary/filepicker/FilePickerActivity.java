/*
 * Lets the user pick files on two tabs that share one content area: a common-files fragment and a
 * full file browser. The screen shows a running size total and a selected-count label. Each
 * fragment reports size changes through onSelectionSizeChanged, which adds them into selectedSize,
 * and that total is saved across recreation. The chosen files themselves live in the
 * FilePickerConfig singleton rather than in this activity. Confirming keeps that list and returns
 * RESULT_OK, while going back without confirming empties it.
 */
package com.example.threelibrary.filepicker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;

import androidx.core.content.ContextCompat;

import app.filepicker.FileBrowserFragment;
import app.filepicker.FileNormalFragment;
import app.filepicker.FilePickerConfig;
import app.filepicker.SelectionSizeListener;

import com.example.threelibrary.util.FileUtil;

public class FilePickerActivity extends BaseActivity implements View.OnClickListener, SelectionSizeListener {
    private Button btnCommon;
    private Button btnAll;
    private TextView sizeText;
    private TextView confirmText;

    private Fragment commonFragment;
    private Fragment allFragment;
    private static final String TAG_COMMON = "common";
    private static final String TAG_ALL = "all";
    private static final String KEY_SELECTED_SIZE = "selected_size";

    /**
     * Running total of the deltas reported through onSelectionSizeChanged. It starts at 0 and is
     * shown through FileUtil.formatFileSize.
     */
    private long selectedSize;
    private boolean confirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the total before the fragments come back lets restored fragments keep adding
        // their deltas to the earlier sum; getLong yields 0 when the key is absent.
        if (savedInstanceState != null) {
            selectedSize = savedInstanceState.getLong(KEY_SELECTED_SIZE);
        }
        setContentView(R.layout.activity_file_picker);
        Minit(this);
        canDownLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_SELECTED_SIZE, selectedSize);
    }

    /**
     * Fragments not yet created are skipped, and hiding every existing one first leaves only the
     * chosen tab visible after the commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (commonFragment != null) transaction.hide(commonFragment);
        if (allFragment != null) transaction.hide(allFragment);
    }

    @Override
    public void canDownLoadCallBack() {
        // Views and listeners are bound here and not in onCreate, so sizeText and the buttons stay
        // null until this callback has run.
        initViews();
        setListeners();

        showTab(1);

        super.canDownLoadCallBack();
    }

    private void setListeners() {
        btnCommon.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    private void initViews() {

        btnCommon = findViewById(R.id.btn_common);
        btnAll = findViewById(R.id.btn_all);

        sizeText = findViewById(R.id.tv_size);
        confirmText = findViewById(R.id.tv_confirm);
    }

    /**
     * Each fragment is taken back from the fragment manager if restored, or else created on its
     * first show, and registered as the selection listener, then reused. An index other than 1 or
     * 2 only runs hideFragments before the commit.
     */
    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fields start null while the manager already holds the fragments
        // under their tags. Reusing them avoids a second add, and the listener is set again
        // because the restored instances are new objects.
        if (commonFragment == null) {
            commonFragment = fragmentManager.findFragmentByTag(TAG_COMMON);
            if (commonFragment != null) ((FileNormalFragment) commonFragment).setOnSelectionListener(this);
        }
        if (allFragment == null) {
            allFragment = fragmentManager.findFragmentByTag(TAG_ALL);
            if (allFragment != null) ((FileBrowserFragment) allFragment).setOnSelectionListener(this);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 1:
                if (commonFragment == null) {
                    commonFragment = FileNormalFragment.newInstance();
                    ((FileNormalFragment) commonFragment).setOnSelectionListener(this);
                    // The tag is what findFragmentByTag above uses to find this fragment again
                    // after recreation.
                    transaction.add(R.id.fl_content, commonFragment, TAG_COMMON);
                } else {
                    transaction.show(commonFragment);
                }

                break;

            case 2:
                if (allFragment == null) {
                    allFragment = FileBrowserFragment.newInstance();
                    ((FileBrowserFragment) allFragment).setOnSelectionListener(this);
                    transaction.add(R.id.fl_content, allFragment, TAG_ALL);
                } else {
                    transaction.show(allFragment);
                }

                break;
        }
        transaction.commit();
    }

    @Override
    public void onSelectionSizeChanged(long addSize) {
        // A negative delta lowers the total; for example 2048 followed by -1024 leaves 1024 bytes
        // to format.
        selectedSize += addSize;
        sizeText.setText(getString(R.string.already_select, FileUtil.formatFileSize(selectedSize)));
        // Count and limit come from the shared FilePickerConfig singleton, giving a label such as
        // (3/9).
        String text = "(" + FilePickerConfig.getInstance().selectedFiles.size() + "/" + FilePickerConfig.getInstance().maxCount + ")";
        confirmText.setText(getString(R.string.file_select_res, text));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back without confirming empties the shared selection, so picks made here do
        // not carry over to the caller.
        if (!confirmed)
            FilePickerConfig.getInstance().selectedFiles.clear();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_common) {
            showTab(1);
            // The two buttons swap background and text colour so the pressed tab looks active.
            btnCommon.setBackgroundResource(R.mipmap.no_read_pressed);
            btnCommon.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnAll.setBackgroundResource(R.mipmap.already_read);
            btnAll.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else if (view.getId() == R.id.btn_all) {
            showTab(2);
            btnCommon.setBackgroundResource(R.mipmap.no_read);
            btnCommon.setTextColor(ContextCompat.getColor(this, R.color.blue));
            btnAll.setBackgroundResource(R.mipmap.already_read_pressed);
            btnAll.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if (view.getId() == R.id.tv_confirm) {
            // Confirming marks the selection as kept, and the chosen files stay in
            // FilePickerConfig for the caller.
            confirmed = true;
            setResult(RESULT_OK);
            finish();
        }
    }


}
