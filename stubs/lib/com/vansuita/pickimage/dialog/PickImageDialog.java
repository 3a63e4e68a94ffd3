// Stand-in for PickImage (com.github.jrvansuita:PickImage), not served here: a small working picker.
// A dialog with "Gallery" and "Cancel"; Gallery opens the system's image picker (ACTION_GET_CONTENT,
// image/*) and hands the decoded bitmap to the result listener. The real one also offers the camera.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.InputStream;

public class PickImageDialog extends DialogFragment {

    private static final int PICK = 7301;

    private PickSetup setup = new PickSetup();
    private IPickResult onPickResult;
    private IPickCancel onPickCancel;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel onPickCancel) {
        this.onPickCancel = onPickCancel;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "PickImageDialog");
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(setup.getButtonOrientation());
        buttons.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        buttons.setPadding(pad, pad, pad, pad);
        buttons.addView(button("Gallery", pad, v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Gallery"), PICK);
        }));
        buttons.addView(button("Cancel", pad, v -> {
            if (onPickCancel != null) onPickCancel.onCancelClick();
            dismiss();
        }));
        Dialog dialog = new Dialog(requireContext());
        dialog.setTitle("Choose");
        dialog.setContentView(buttons);
        return dialog;
    }

    private TextView button(String text, int pad, android.view.View.OnClickListener click) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextSize(16);
        // These buttons carry no icons, so the icon gravity only aligns the text, whereas the
        // library uses it to place each button's icon relative to the text.
        view.setGravity(setup.getIconGravity() | Gravity.CENTER_HORIZONTAL);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(click);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Bitmap bitmap = null;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        // An image that cannot be read gives a toast here and no call to the listener, while the
        // library reports a failure through onPickResult with the PickResult's error set.
        if (bitmap == null) {
            Toast.makeText(requireContext(), "Could not read the image", Toast.LENGTH_SHORT).show();
            return;
        }
        if (onPickResult != null) onPickResult.onPickResult(new PickResult(bitmap));
        dismiss();
    }
}
