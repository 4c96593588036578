// Stand-in for TedBottomPicker (image picker), built on the system's content picker: showMultiImage
// opens the gallery (GET_CONTENT for image/*, several allowed) and hands the picked Uris to the
// listener, at most the max count. With nothing picked it hands back the preselected list. The
// sheet's own look (peek height, tiles, title, button texts) has no counterpart in the system picker.
package gun0912.tedbottompicker;

import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TedBottomPicker {
    private static int nextKey = 0;

    private TedBottomPicker() {
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public interface OnMultiImageSelectedListener {
        void onImagesSelected(List<Uri> uriList);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private int selectMaxCount = Integer.MAX_VALUE;
        private String selectMaxCountErrorText;
        private List<Uri> selectedUriList = new ArrayList<>();

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setPeekHeight(int peekHeight) {
            return this;
        }

        public Builder setSelectMaxCount(int selectMaxCount) {
            this.selectMaxCount = selectMaxCount;
            return this;
        }

        public Builder setSelectMinCount(int selectMinCount) {
            return this;
        }

        public Builder showGalleryTile(boolean showGalleryTile) {
            return this;
        }

        public Builder showCameraTile(boolean showCameraTile) {
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            return this;
        }

        public Builder setCompleteButtonText(String completeButtonText) {
            return this;
        }

        public Builder setEmptySelectionText(String emptySelectionText) {
            return this;
        }

        public Builder setSelectMaxCountErrorText(String selectMaxCountErrorText) {
            this.selectMaxCountErrorText = selectMaxCountErrorText;
            return this;
        }

        public Builder setSelectedUriList(List<Uri> selectedUriList) {
            this.selectedUriList = new ArrayList<>(selectedUriList);
            return this;
        }

        public void showMultiImage(OnMultiImageSelectedListener listener) {
            final List<Uri> preselected = selectedUriList;
            final AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register(
                    "TedBottomPicker#" + (nextKey++),
                    new ActivityResultContracts.GetMultipleContents(),
                    picked -> {
                        launcher.get().unregister();
                        // A cancelled pick (null or empty) still calls the listener, with the
                        // preselected list; the library calls it only from its done button.
                        List<Uri> result = new ArrayList<>(picked == null || picked.isEmpty() ? preselected : picked);
                        // The library refuses picks past the max count; here the extra picks are
                        // dropped afterwards, and the first selectMaxCount are kept.
                        if (result.size() > selectMaxCount) {
                            if (selectMaxCountErrorText != null) {
                                Toast.makeText(activity, selectMaxCountErrorText, Toast.LENGTH_SHORT).show();
                            }
                            result = new ArrayList<>(result.subList(0, selectMaxCount));
                        }
                        listener.onImagesSelected(result);
                    }));
            launcher.get().launch("image/*");
        }
    }
}
