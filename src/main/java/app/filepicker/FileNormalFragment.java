/*
 * Lists the audio files found by AudioLoadTask and lets the user pick them for upload.
 * onCreateView shows the progress bar and starts the task. onAudioLoaded is called back on the
 * main thread; it hides the bar, builds the adapter and binds item clicks to that same list.
 * Selections live in the shared FilePickerConfig list. Every successful addition immediately hands
 * all selected paths to FileUploadActivity and finishes the hosting activity.
 */
package app.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.filepicker.model.FileEntity;

import java.util.List;

import pickeradapter.FileNormalAdapter;
import pickeradapter.OnItemClickListener;

public class FileNormalFragment extends Fragment implements AudioLoadTask.ResultCallback {
    private RecyclerView recyclerView;

    private TextView emptyView;
    private FileNormalAdapter fileAdapter;
    private SelectionSizeListener selectionListener;
    private ProgressBar progressBar;

    /**
     * The listener closes over the list the adapter was built with, so click positions map
     * directly onto it.
     */
    private void bindItemClicks(final List<FileEntity> files) {
        fileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FileEntity item = files.get(position);
                String str = item.getPath();

                // Byte deltas come from the size string stored by AudioLoadTask, parsed as a long,
                // and removal reports the value negated. Only an addition, allowed while fewer
                // than maxCount files are selected, triggers publishSelectedFiles.
                if (FilePickerConfig.getInstance().selectedFiles.contains(item)) {
                    FilePickerConfig.getInstance().selectedFiles.remove(item);
                    if (selectionListener != null) {
                        selectionListener.onSelectionSizeChanged(-Long.parseLong(item.getSize()));
                    }
                    item.setSelected(!item.isSelected());
                    fileAdapter.notifyDataSetChanged();
                } else if (FilePickerConfig.getInstance().selectedFiles.size() < FilePickerConfig.getInstance().maxCount) {
                    FilePickerConfig.getInstance().selectedFiles.add(item);
                    if (selectionListener != null) {
                        selectionListener.onSelectionSizeChanged(Long.parseLong(item.getSize()));
                    }
                    item.setSelected(!item.isSelected());
                    fileAdapter.notifyDataSetChanged();
                    publishSelectedFiles();
                } else {
                    Toast.makeText(getContext(), getString(R.string.file_select_max, FilePickerConfig.getInstance().maxCount), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadAudioFiles() {
        // A new task is created on each call, since an AsyncTask instance can execute only once;
        // its result arrives through onAudioLoaded.
        AudioLoadTask task = new AudioLoadTask(getContext(), this);
        task.execute();
    }

    private void initViews(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = v.findViewById(R.id.rl_normal_file);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = v.findViewById(R.id.empty_view);
        progressBar = v.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    public static FileNormalFragment newInstance() {
        return new FileNormalFragment();
    }

    public void setOnSelectionListener(SelectionSizeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 跳转
     */
    public void publishSelectedFiles() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FileUploadActivity.class);
        Bundle mBundle = new Bundle();
        // Joins the paths of all selected files with commas and no trailing comma: selections
        // /a.mp3 and /b.mp3 give "/a.mp3,/b.mp3", and an empty selection gives the empty string.
        String getpic = "";
        for (int i = 0; i < FilePickerConfig.getInstance().selectedFiles.size(); i++) {
            FileEntity item = FilePickerConfig.getInstance().selectedFiles.get(i);
            if (i == FilePickerConfig.getInstance().selectedFiles.size() - 1) {
                //集合的最后一项不要加 ","
                getpic += item.getPath();
            } else {
                getpic += item.getPath() + ",";
            }
        }
        // The joined paths travel with fixed mode and event code values as extras. finish() then
        // removes the picker from the back stack.
        mBundle.putInt("publish_circle_mode", 2);
        mBundle.putString("publish_pic_list", getpic);
        mBundle.putInt("EventCode", 10029);
        intent.putExtras(mBundle);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onAudioLoaded(List<FileEntity> files) {
        // Runs on the main thread; the views exist because onCreateView set them up before
        // starting the task.
        progressBar.setVisibility(View.GONE);
        if (files.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }


        fileAdapter = new FileNormalAdapter(getContext(), files);

        recyclerView.setAdapter(fileAdapter);

        bindItemClicks(files);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_normal, null);
        initViews(v);
        loadAudioFiles();
        return v;
    }
}
