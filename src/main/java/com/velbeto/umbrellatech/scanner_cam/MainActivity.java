/*
 * Keeps one scanned document as an ordered list of page bitmaps. The pages load from their folder
 * under external storage and show in a two-column grid that can be reordered by dragging. New
 * pages come from ScanActivity in camera or gallery mode, and an existing page can be edited or
 * deleted there. Back writes the pages out as numbered PNGs and closes. Create PDF writes an A4
 * PDF, saves the pages, then shows a rewarded video ad when one is loaded and opens the library
 * screen. The saves use the shared fields itemSize, isDrag and counter to decide which files to
 * rewrite and how to number new pages.
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.velbeto.umbrellatech.scanner_cam.helper.OnStartDragListener;
import com.velbeto.umbrellatech.scanner_cam.helper.SimpleItemTouchHelperCallback;
import com.scanlibrary.ScanActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Besides being an activity, it takes drag-start calls from the adapter and receives callbacks
 * from the rewarded video ad.
 */
public class MainActivity extends AppCompatActivity implements OnStartDragListener , RewardedVideoAdListener {

    ImageView imgCapture,imgGallery,imgBack,imgDispaly,imgLib;
    LinearLayout llColor,llBlackWhite,llPen,llOk,llMore,llCreatePdf,llLibrary;
    RelativeLayout rlEdit,rlGrid;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it before
     * retrying the camera flow.
     */
    static final int REQUEST_CAMERA_PERMISSIONS_CODE = 102;

    RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;

    MyRecyclerViewAdapter myRecyclerViewAdapter;
    /**
     * Not read anywhere in this class.
     */
    ArrayList<PdfItem> pdfItemArrayList = new ArrayList<>();
    /**
     * Opened on the PREFS_NAME file in onCreate; it supplies the "bill" flag and the folder name
     * for a new document.
     */
    SharedPreferences preference;
    SharedPreferences.Editor editor;

    public static String PREFS_NAME="Umbrella";

    /**
     * Makes only the first onStart ask for the camera and open the capture screen, not every
     * return to this activity.
     */
    boolean isFirst = true;
    /**
     * Static, so a dialog shown by one instance of this activity can be dismissed by another.
     */
    private static ProgressDialogFragment progressDialogFragment;
    /**
     * The page list the grid shows: the adapter is built on this list and is handed it again after
     * every change, so the order here is the page order of saves and the PDF.
     */
    ArrayList<Bitmap> arrayList = new ArrayList<>();

    /**
     * REQUEST_CAPTURE is camera capture (selectContent 4), REQUEST_GALLERY is gallery pick
     * (selectContent 5), and REQUEST_EDIT edits an existing page (selectContent 6).
     */
    int REQUEST_CAPTURE = 99;
    int REQUEST_GALLERY = 98;
    int REQUEST_EDIT = 97;

    TextView tvHead;

    /**
     * Index of the page sent to ScanActivity for editing. The REQUEST_EDIT result uses it to
     * replace or remove that same page and its file.
     */
    int clickPos = 0;
    /**
     * Name of the document's folder under ScannerCam, of its PDF file and of the heading text.
     */
    String folderName = "";
    /**
     * "old" opens an existing document; any other value is turned into "new", which also starts
     * the camera on the first onStart.
     */
    String state = "new";

    /**
     * Number of pages decoded from disk. Saves compare it with the current count to decide whether
     * the folder must be rewritten.
     */
    int itemSize =0;

    boolean isDrag = false;
    /**
     * Next file index for an added page. It starts at the number of files loaded, so with IMG_0 to
     * IMG_2 on disk a new capture is written as IMG_3.
     */
    int counter =0;
    /**
     * Created only when ads are enabled; with bill equal to "true" it stays null, which is why
     * every use of it checks bill first.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * When set, the next rewarded ad to finish loading is shown at once; onRewardedVideoAdLoaded
     * clears it again.
     */
    boolean isFirstEntered = false;
    /**
     * "pdf" after Create PDF, so that closing the ad or failing to load one opens the library;
     * "enter" otherwise.
     */
    String addTracker = "enter";

     /**
      * Read from preferences in onCreate; the value "true" turns off every ad call in this class.
      */
     String bill="";

    /**
     * Opens ScanActivity in edit mode (selectContent 6) with the tapped page as JPEG bytes at
     * quality 80. The result arrives later in onActivityResult, so setting clickPos after the
     * start call still comes before the result is read.
     */
    MyRecyclerViewAdapter.ItemClickListener pageClickListener = new MyRecyclerViewAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();

            Intent i = new Intent(getApplicationContext(), ScanActivity.class);
            i.putExtra("selectContent", 6);
            i.putExtra("Image", byteArray);
            startActivityForResult(i, REQUEST_EDIT);

            clickPos = position;
        }
    };

    ImageAdapter.OnItemClickListener listener = new ImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int pos, Bitmap bitmp) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();

            Intent i = new Intent(getApplicationContext(), ScanActivity.class);
            i.putExtra("selectContent", 6);
            i.putExtra("Image", byteArray);
            startActivityForResult(i, REQUEST_EDIT);

            clickPos = pos;
        }
    };



    /**
     * Asks for a new ad with the unit id from resources; the listener callbacks below report when
     * it loads or fails.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preference = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preference.edit();


         // Missing key gives "", which leaves ads enabled.
         bill = preference.getString("bill","");

        // The ad SDK is set up only when ads are enabled, and the first ad begins loading right
        // away.
        if(!bill.equals("true")){

            MobileAds.initialize(this, getString(R.string.add_mob_app_id));
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();

        }

        // Reads which document to open. For an old document the first loaded ad is shown at once
        // through isFirstEntered; for a new one the folder name comes from preferences.
        Intent i=getIntent();
         state = i.getStringExtra("state");
        if(state.equals("old"))
        {
            folderName = i.getStringExtra("fileName");
            isFirstEntered = true;
        }
        else {
            isFirstEntered = false;
            state = "new";
            folderName = preference.getString("fileName","");
        }

        // LoadImg runs asynchronously, so arrayList is still empty when the next line
        // reads it. itemSize gets its real value in doInBackground once every file has been
        // decoded.
        new LoadImg().execute();

        itemSize  = arrayList.size();

        tvHead = findViewById(R.id.tv_head);
        imgCapture = findViewById(R.id.img_capture);
        imgGallery = findViewById(R.id.img_gallery);
        imgBack = findViewById(R.id.img_back);
        imgLib= findViewById(R.id.img_lib);
        llMore = findViewById(R.id.ll_more);
        llCreatePdf = findViewById(R.id.ll_create_pdf);
        llLibrary= findViewById(R.id.ll_i_lib);
        rlEdit = findViewById(R.id.rl_view_edit);
        rlGrid = findViewById(R.id.rl_view_list);
        llColor = findViewById(R.id.ll_select_color);
        llBlackWhite = findViewById(R.id.ll_black_white);
        llPen = findViewById(R.id.ll_pen);
        llOk = findViewById(R.id.ll_ok);
        imgDispaly = findViewById(R.id.img_display);

        // Starts in grid mode; the edit panel is shown only by results 55 and 56 and hidden again
        // by the OK button.
        rlGrid.setVisibility(View.VISIBLE);
        rlEdit.setVisibility(View.GONE);



        recyclerView = findViewById(R.id.recycler);


        // Gallery mode of ScanActivity (selectContent 5); its result is handled under
        // REQUEST_GALLERY.
        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ScanActivity.class);
                i.putExtra("selectContent",5);
                startActivityForResult(i,REQUEST_GALLERY);

            }
        });

        // Camera mode of ScanActivity (selectContent 4); its result is handled under
        // REQUEST_CAPTURE.
        imgCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ScanActivity.class);
                i.putExtra("selectContent",4);
                startActivityForResult(i,REQUEST_CAPTURE);

            }
        });

        llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rlEdit.setVisibility(View.GONE);
                imgCapture.setVisibility(View.VISIBLE);
                rlGrid.setVisibility(View.VISIBLE);
            }
        });


        // Opens the More screen on top of this one, without saving or finishing.
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), More.class);
                startActivity(i);
            }
        });



        // Two pages per row.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // set up the RecyclerView

        myRecyclerViewAdapter = new MyRecyclerViewAdapter(getApplicationContext(), arrayList,this);

        // A tap on a page opens it for editing; see pageClickListener.
        myRecyclerViewAdapter.setClickListener(pageClickListener);

        recyclerView.setAdapter(myRecyclerViewAdapter);


        // The callback receives the drag gestures and passes them to the adapter, which reorders
        // its own list; the saves later read that list through getItemList.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(myRecyclerViewAdapter);
         mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // addTracker is set before createPDF so that the ad callbacks know a PDF was made and open
        // the library after the ad.
        llCreatePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTracker = "pdf";
                createPDF();

            }
        });


        // Same as the system back button: save the pages, then finish.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveImg().execute();

            }
        });

        // Opens the library screen without saving first.
        imgLib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), iLibrary.class);
                startActivity(i);
            }
        });

        tvHead.setText(folderName);


    }

    /**
     * Runs on the UI thread. It writes the adapter's current pages into
     * ScannerCam/<folderName>.pdf and then starts SavePdf, which saves the page files and
     * dismisses the dialog shown here.
     */
    public void createPDF() {

        showProgressDialog("Saving Files");

        // The adapter's list holds any drag reordering, so arrayList takes it over and the PDF
        // pages come out in grid order.
        ArrayList<Bitmap> images = myRecyclerViewAdapter.getItemList();
        System.out.println(images.size() + "  >> emmi");
            arrayList = images;


        Document doc = new Document();
        // The PDF is written beside the page folder, not inside it, so clearTempImages, which
        // empties the folder, never deletes it.
        String outpath = Environment.getExternalStorageDirectory().toString()+ "/ScannerCam";
        try {
            PdfWriter.getInstance(doc, new FileOutputStream(outpath + "/"+folderName+".pdf"));

            doc.open();
            Image img;

            // One PDF page for each bitmap. A page whose image fails to load is skipped and the
            // loop goes on with the next one.
            for (int i = 0; i < arrayList.size(); i++) {
                Bitmap bitmap = arrayList.get(i);
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                // JPEG at quality 100 gives the PDF library bytes it can read back as an image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
                byte[] bitmapData = stream2.toByteArray();

                try {

                    img = Image.getInstance(bitmapData);

                    // Scales down to fit A4 (595 by 842 points) while keeping the aspect ratio. An
                    // image 1190 by 1684 scales by one half to exactly 595 by 842.
                    img.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());

                    // Centres the image on the page. A square image scaled to 595 by 595 gets x =
                    // 0 and y = (842 - 595) / 2 = 123.5.
                    img.setAbsolutePosition((PageSize.A4.getWidth() - img.getScaledWidth()) / 2, (PageSize.A4.getHeight() - img.getScaledHeight()) / 2);
                    img.setCompressionLevel(50);

                    doc.add(img);
                    // Each image gets a page of its own.
                    doc.newPage();

                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
            // Closing the document finishes the file; SavePdf starts only once it is complete.
            doc.close();

            new SavePdf().execute();


        } catch (DocumentException e) {
            // Here no usable PDF exists, so the dialog is closed at once and SavePdf never runs.
            e.printStackTrace();
            dismissDialog();
            addTracker = "enter"; // no PDF, so an ad's close does not go on to the library
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismissDialog();
            addTracker = "enter"; // no PDF, so an ad's close does not go on to the library
        }

    }


    /**
     * On Android 6 and later, without the camera permission this only asks for it;
     * onRequestPermissionsResult calls back here once it is granted.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS_CODE);

        } else if (state.equals("new")) {
            // Reached when the permission is already held or not needed, and only for a new
            // document, which starts straight in the camera.
            Intent i = new Intent(getApplicationContext(), ScanActivity.class);
            i.putExtra("selectContent",4);
            startActivityForResult(i,REQUEST_CAPTURE);

        }
    }


    /**
     * Stores the page as ScannerCam/<folderName>/IMG_<index>.png and creates the folder if it is
     * missing. PNG is lossless, so the quality value has no effect.
     */
    public  void saveBitmap(Bitmap bitmap,int index) {
        // The index is 0-based, so the file names match grid positions: position 2 is IMG_2.png.
        String filename = "IMG_"+String.valueOf(index);
        File sd = Environment.getExternalStorageDirectory();

        File dest = new File(sd+File.separator + "ScannerCam/"+folderName+"/");
        boolean success = true;
        // mkdirs creates ScannerCam and the document folder in one call when both are missing; if
        // that fails the page is logged and not written.
        if (!dest.exists()) {
            success = dest.mkdirs();
        }
       if( success )
        {
            saveBitmapToFile(dest, filename + (".png"), bitmap, Bitmap.CompressFormat.PNG, 100);
        } else {
            Log.e("app","Couldn't create target directory.");
        }
    }

    /**
     * Deletes every file in the document folder; a save calls it before writing the pages back as
     * IMG_0 up to IMG_(n-1).
     */
    private void clearTempImages() {
        String folder_main = Environment.getExternalStorageDirectory().toString()+"/ScannerCam/" + folderName;

        Log.d("Files", "Path: " + folder_main);
        File f = new File(folder_main);
        File file[] = f.listFiles();
        if (file == null) return; // no folder, nothing to clear
        Log.d("Files", "Size: "+ file.length);

        for (int i=0; i < file.length; i++)
        {
            file[i].delete();
        }
    }

    /**
     * Removes the file of one grid position. The files after it keep their old numbers, so IMG_0,
     * IMG_2 and IMG_3 remain after deleting position 1, until the next save renumbers them.
     */
    public void delOneImg(int pos) {
        System.out.println("only "+pos);
        String filen = "IMG_"+String.valueOf(pos)+".png";
        System.out.println("only "+filen);
        String outpth = Environment.getExternalStorageDirectory().toString()+ "/ScannerCam" +"/" + folderName +"/"+filen;
        File fdelete = new File(outpth);
        fdelete.delete();
    }

    public  void delBitmap() {
        String filename = "IMG_"+String.valueOf(clickPos+1);
        File sd = Environment.getExternalStorageDirectory();

        File dest = new File(sd+File.separator + "ScannerCam/"+folderName+"/"+filename);

            dest.delete();
            if (dest.exists()) {
                try {
                    dest.getCanonicalFile().delete();
                    if (dest.exists()) {
                        getApplicationContext().deleteFile(dest.getName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }

            }

    }

    /**
     * Returns true once the bitmap has been encoded and the stream closed. On an IOException the
     * stream is closed if it was opened and false is returned.
     */
    boolean saveBitmapToFile(File dir, String fileName, Bitmap bm, Bitmap.CompressFormat format, int quality) {


        File imageFile = new File(dir,fileName);

        FileOutputStream fos = null;
        try {
            // Creates the file or overwrites it, so saving a page again under the same index
            // replaces the old image.
            fos = new FileOutputStream(imageFile);

            bm.compress(format,quality,fos);

            fos.close();

            return true;
        }
        catch (IOException e) {
            Log.e("app",e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only the first onStart checks the permission and may open the camera; later starts, such as
     * returning from ScanActivity, skip it.
     */
    @Override
    protected void onStart() {
        super.onStart();


        if(isFirst)
        {
            isFirst=false;
            requestCameraPermission();
        }

    }



    /**
     * Back does not finish directly: SaveImg writes the pages first and finishes in its
     * onPostExecute.
     */
    @Override
    public void onBackPressed() {

        new SaveImg().execute();
    }




    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

        isDrag=true;
        // isDrag makes the next save rewrite all files even when the page count has not changed;
        // a page delete sets it too.
        System.out.println(isDrag+"  >> emmi");
        // Hands the held view to the touch helper so the drag begins without waiting for a long
        // press.
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * Reads every page file of the document off the UI thread behind a progress dialog. It also
     * sets itemSize and counter, which the saves and new captures depend on.
     */
    class LoadImg extends AsyncTask<Void, Void, Void> {
        // The decoded pages join arrayList on the UI thread, as the adapter shows that list.
        ArrayList<Bitmap> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Same folder as saveBitmap and clearTempImages; all three must use one path for the
            // page files to line up.
            String folder_main = Environment.getExternalStorageDirectory().toString()+"/ScannerCam/" + folderName;

            Log.d("Files", "Path: " + folder_main);
            File f = new File(folder_main);
            // Pages are decoded in the order of their number (IMG_2 before IMG_10), the grid order
            // every save writes them in; listFiles alone returns them in no set order.
            File file[] = f.listFiles();
            if (file == null) file = new File[0]; // a new document's folder may not exist yet
            // Compares the digits in each name, so IMG_10.png sorts after IMG_2.png instead of
            // before it as plain text order would put it.
            Arrays.sort(file, (a, b) -> Integer.parseInt(a.getName().replaceAll("\\D", "")) - Integer.parseInt(b.getName().replaceAll("\\D", "")));
            Log.d("Files", "Size: "+ file.length);

            for (int i=0; i < file.length; i++)
            {
                String outpths = folder_main+"/"+file[i].getName();
                Log.d("Files", "FileName:" + file[i].getName());
                Bitmap bitmap = BitmapFactory.decodeFile(outpths);
                loaded.add(bitmap);
                // Ends at the number of files read, so the next added page takes the first index
                // after them.
                counter++;
            }
         // Set here rather than in onCreate: only now do all the pages of the existing document
         // exist in memory.
         itemSize = loaded.size();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Load Files...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            // Adding to the same list the adapter holds makes the loaded pages appear without
            // handing the adapter a new list.
            arrayList.addAll(loaded);
            myRecyclerViewAdapter.notifyDataSetChanged();

        }
    }


    /**
     * Runs after createPDF has written the PDF. It saves the page files by the same rule as
     * SaveImg, then either shows an ad or goes straight to the library.
     */
    class SavePdf extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Rewrites the folder only when something changed the numbering. For example, three
            // pages loaded plus one capture makes 4 against 3, so the folder is emptied and IMG_0
            // to IMG_3 are written. A plain edit keeps the count, and its file was already saved
            // in onActivityResult.
            if(itemSize!=arrayList.size()) {
                clearTempImages();

                ArrayList<Bitmap> imageArrayList = myRecyclerViewAdapter.getItemList();
                System.out.println(imageArrayList.size() + "  >> emmi");
                arrayList = imageArrayList;

                for (int i = 0; i < arrayList.size(); i++) {
                    Bitmap bitmap = arrayList.get(i);
                    saveBitmap(bitmap, i);
                }
            }else
            {
                // Same count but a drag or delete took place: the files are rewritten so that
                // their numbers follow the grid order.
                if(isDrag){
                    clearTempImages();
                    ArrayList<Bitmap> imageArrayList = myRecyclerViewAdapter.getItemList();
                    System.out.println(imageArrayList.size() + "  >> emmi");
                    arrayList = imageArrayList;

                    for (int i = 0; i < arrayList.size(); i++) {
                        Bitmap bitmap = arrayList.get(i);
                        saveBitmap(bitmap, i);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();

            // With ads enabled and one loaded, the ad is shown and its close callback opens the
            // library because addTracker is "pdf". Otherwise the library opens here.
            if(!bill.equals("true")){
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }else{
                    Intent intent = new Intent(getApplicationContext(), iLibrary.class);
                    intent.putExtra("open",true);
                    intent.putExtra("pdf",folderName);
                    // Clears any copies of the library above it in the task, and this activity
                    // finishes, so back from the library does not return to the editor.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }else{
                Intent intent = new Intent(getApplicationContext(), iLibrary.class);
                intent.putExtra("open",true);
                intent.putExtra("pdf",folderName);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }

        }
    }
    /**
     * Does the same save as SavePdf behind a "Saving Files" dialog, then finishes the activity.
     */
    class SaveImg extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if(itemSize!=arrayList.size()) {
                clearTempImages();
                ArrayList<Bitmap> imageArrayList = myRecyclerViewAdapter.getItemList();
                System.out.println(imageArrayList.size() + "  >> emmi");
                arrayList = imageArrayList;

                for (int i = 0; i < arrayList.size(); i++) {
                    Bitmap bitmap = arrayList.get(i);
                    saveBitmap(bitmap, i);
                }
            }else
            {
                if(isDrag){
                    clearTempImages();
                    ArrayList<Bitmap> imageArrayList = myRecyclerViewAdapter.getItemList();
                    System.out.println(imageArrayList.size() + "  >> emmi");
                    arrayList = imageArrayList;

                    for (int i = 0; i < arrayList.size(); i++) {
                        Bitmap bitmap = arrayList.get(i);
                        saveBitmap(bitmap, i);
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Saving Files");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            finish();
        }
    }


    /**
     * Results from ScanActivity are matched by request code, each only with RESULT_OK. The switch
     * below handles three further codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {

            // ScanActivity returns the processed image as a content URI under "scannedResult",
            // plus a flag asking to scan another page.
            Uri uri = data.getExtras().getParcelable("scannedResult");
            boolean reCapture = data.getExtras().getBoolean("re_capture");

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // The image has already been decoded into memory, so its content entry can be
                // removed.
                getContentResolver().delete(uri,null,null);

                arrayList.add(bitmap);
                myRecyclerViewAdapter.setItemlist(arrayList);
                myRecyclerViewAdapter.notifyDataSetChanged();

                // Written at once under counter, so the page is on disk even before the next save.
                saveBitmap(bitmap,counter);
                counter++;
                // A re_capture result reopens the camera, so several pages can be scanned in a
                // row.
                if(reCapture){

                    Intent i = new Intent(getApplicationContext(), ScanActivity.class);
                    i.putExtra("selectContent",4);
                    startActivityForResult(i,REQUEST_CAPTURE);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getExtras().getParcelable("scannedResult");
            boolean reCapture = data.getExtras().getBoolean("re_capture");

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                getContentResolver().delete(uri,null,null);

                arrayList.add(bitmap);
                myRecyclerViewAdapter.setItemlist(arrayList);
                myRecyclerViewAdapter.notifyDataSetChanged();

                // Same numbering as a camera page: gallery pages share counter with captures.
                saveBitmap(bitmap,counter);
                counter++;
                if(reCapture){

                    Intent i = new Intent(getApplicationContext(), ScanActivity.class);
                    i.putExtra("selectContent",5);
                    startActivityForResult(i,REQUEST_GALLERY);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Result of editing the page at clickPos: the returned image replaces it, or "del" removes
        // it.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {


            Uri uri = data.getExtras().getParcelable("scannedResult");
            boolean isdel = data.getExtras().getBoolean("del");

            if (isdel){
                arrayList.remove(clickPos);
                myRecyclerViewAdapter.setItemlist(arrayList);
                myRecyclerViewAdapter.notifyDataSetChanged();
                delOneImg(clickPos);
                isDrag = true; // the files now have a gap, even if a capture brings the count back
            }
            else{
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    getContentResolver().delete(uri,null,null);

                    // The page keeps its grid position, and writing to IMG_<clickPos>.png
                    // overwrites its old file.
                    arrayList.set(clickPos,bitmap);
                    myRecyclerViewAdapter.setItemlist(arrayList);
                    myRecyclerViewAdapter.notifyDataSetChanged();


                    saveBitmap(bitmap, clickPos);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
              // After each edit an ad is shown if one is loaded. Otherwise isFirstEntered makes
              // the next ad that loads show at once. addTracker stays "enter", so closing that ad
              // only loads the next one.
              if(!bill.equals("true")){

                  if(mRewardedVideoAd.isLoaded()){
                      mRewardedVideoAd.show();
                  }else {
                      isFirstEntered = true;
                  }

              }
        }
      switch(requestCode)
      {
          // Shows the returned "data" bitmap in the edit panel and hides the grid; the OK button
          // brings the grid back.
          case 55:
              if(resultCode==RESULT_OK){
                  Bitmap photo = (Bitmap) data.getExtras().get("data");
                  System.out.println("only e Bitmap   " +photo.getByteCount());
                  imgCapture.setVisibility(View.GONE);
                  rlGrid.setVisibility(View.GONE);
                  rlEdit.setVisibility(View.VISIBLE);
                  imgDispaly.setImageBitmap(photo);
              }
              break;

          case 56:
              if(resultCode==RESULT_OK){
                  // Decodes the picked image from its content URI into the same edit panel.
                  Uri selectedImage = data.getData();
                  InputStream imageStream = null;
                  try {
                      imageStream = getContentResolver().openInputStream(selectedImage);
                  } catch (FileNotFoundException e) {
                      e.printStackTrace();
                  }
                  Bitmap photo = BitmapFactory.decodeStream(imageStream);
                  imgCapture.setVisibility(View.GONE);
                  rlGrid.setVisibility(View.GONE);
                  rlEdit.setVisibility(View.VISIBLE);
                  imgDispaly.setImageBitmap(photo);

                  System.out.println("only e Gallery   ");

              }
              break;

          case 57:
                  byte[] byteArray = data.getByteArrayExtra("Image");
                  Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

              // Adds the page to the list only and writes no file; it reaches storage when a later
              // save finds the page count changed.
              arrayList.add(bmp);
              myRecyclerViewAdapter.setItemlist(arrayList);
              myRecyclerViewAdapter.notifyDataSetChanged();

                  System.out.println("only size >>>>>>>>>>>>>>   3333" +bmp.getHeight()+"   "+bmp.getWidth());


              break;

      }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS_CODE) {
            // Continues the camera flow only when the single requested permission was granted; a
            // denial leaves the screen as it is.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
            }
        }

    }

    /**
     * A visible earlier dialog is dismissed first, so only one progress dialog is on screen and
     * dismissDialog closes the latest one.
     */
    protected synchronized void showProgressDialog(String msg) {
        if (progressDialogFragment != null && progressDialogFragment.isVisible()) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
        progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setMessage(msg);
        progressDialogFragment.show(getSupportFragmentManager(), ProgressDialogFragment.class.toString());
    }

    /**
     * Expects showProgressDialog to have run before it, as the static field starts out null.
     */
    protected synchronized void dismissDialog() {
        progressDialogFragment.dismissAllowingStateLoss();
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows only ads that load while isFirstEntered is set (an old document was opened, or an
        // edit found no ad ready); other loads wait until an ad is asked for.
        if(isFirstEntered) {
            isFirstEntered = false;
            mRewardedVideoAd.show();
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
       // Starts loading the next ad straight away, so one can be ready for a later edit or PDF.
       loadRewardedVideoAd();
        if(addTracker.equals("pdf")){
            Intent intent = new Intent(getApplicationContext(), iLibrary.class);
            intent.putExtra("open",true);
            intent.putExtra("pdf",folderName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * If a PDF was made and the ad cannot load, the library opens anyway, so Create PDF still
     * reaches it.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

        if(addTracker.equals("pdf")){
            Intent intent = new Intent(getApplicationContext(), iLibrary.class);
            intent.putExtra("open",true);
            intent.putExtra("pdf",folderName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onResume() {
        // The ad object exists only when ads are enabled, so the lifecycle calls to it are made
        // under the same condition.
        if(!bill.equals("true")){
            mRewardedVideoAd.resume(this);
        }


        super.onResume();
    }

    @Override
    public void onPause() {


        if(!bill.equals("true")) {
            mRewardedVideoAd.pause(this);
        }


        super.onPause();
    }

    @Override
    public void onDestroy() {

        if(!bill.equals("true")) {
            mRewardedVideoAd.destroy(this);
        }


        super.onDestroy();
    }
}
