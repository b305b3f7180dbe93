/*
 * Stand-in for the scan library's ScanActivity, which no registry here serves (the camera is a
 * device). "selectContent" 4 takes a photo through MediaStore.ACTION_IMAGE_CAPTURE, 5 picks an
 * image through ACTION_GET_CONTENT, 6 edits the JPEG bytes under "Image". It shows the page with
 * plain controls: Done, B/W (turns the page grey), Next page (modes 4 and 5) and Delete (mode 6).
 * Done and Next page answer RESULT_OK with "scannedResult", a FileProvider content Uri of the page
 * written to a file, and "re_capture" true for Next page; Delete answers "del" true.
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScanActivity extends Activity {

    static final int REQUEST_PICK = 1;

    private int mode;
    private Bitmap page;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("selectContent", 0);

        LinearLayout buttons = new LinearLayout(this);
        // Done returns the page exactly as shown, unlike the scan library, whose scan step lets
        // the user drag the page corners and crops the image to them before returning it.
        addButton(buttons, "Done", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerPage(false);
            }
        });
        addButton(buttons, "B/W", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(grey(page));
            }
        });
        if (mode == 6) {
            addButton(buttons, "Delete", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK, new Intent().putExtra("del", true));
                    finish();
                }
            });
        } else {
            addButton(buttons, "Next page", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerPage(true);
                }
            });
        }
        imageView = new ImageView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (mode == 4) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICK);
        } else if (mode == 5) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        } else {
            byte[] bytes = getIntent().getByteArrayExtra("Image");
            showPage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    private void showPage(Bitmap bitmap) {
        page = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (mode == 4) {
            showPage((Bitmap) data.getExtras().get("data"));
        } else {
            try {
                showPage(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
            } catch (FileNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /** The scan step's black and white filter: the page without its colours. */
    static Bitmap grey(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    private void answerPage(boolean nextPage) {
        File dir = new File(getCacheDir(), "scans");
        dir.mkdirs();
        File file = new File(dir, "scan_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".scanlibrary.provider", file);
        Intent result = new Intent();
        result.putExtra("scannedResult", uri);
        result.putExtra("re_capture", nextPage);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        finish();
    }
}
