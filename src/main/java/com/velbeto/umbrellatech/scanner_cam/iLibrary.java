/*
 * Library screen for the ScannerCam folder on external storage, with a pdf tab for finished PDF
 * files and a raw tab for every other entry, such as scan folders. LoadImg fills libItemsPdf and
 * libItems in the background, and the single LibAdapter is pointed at whichever list the current
 * tab, search text or sort order calls for. A long press flips the header card into delete mode,
 * where taps build delFileList and DeleteImg removes those entries and then reloads. A tap outside
 * delete mode opens a raw folder in MainActivity or hands a PDF to a viewer. Sharing a PDF sets a
 * flag that onResume uses to show a rewarded video, unless the stored bill preference is "true".
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class iLibrary extends AppCompatActivity implements RewardedVideoAdListener {
    List<File> files = new ArrayList<>();
    ImageView imgBack,imgBack2,imgdel;
    Typeface typeface;
    RecyclerView recyclerView;
    CardView cardFront,cardBack;
    LibAdapter libAdapter;
    private NavigationTabStrip mTopNavigationTabStrip;
    /**
     * Backing list for the raw tab (index 1). The adapter often holds this exact list, so sorting
     * or clearing it in place changes what is shown after the next notify.
     */
    public ArrayList<LibItem> libItems=new ArrayList<>();
    /**
     * Backing list for the pdf tab (index 0), shared with the adapter in the same way as libItems.
     */
    public ArrayList<LibItem> libItemsPdf=new ArrayList<>();
    ImageView imgSearch,imgSort;
    EditText etSearch;
    /**
     * True while the search field is showing. onBackPressed checks it first, so a back press
     * closes the search before it leaves delete mode or the screen.
     */
    boolean isSearcged=false;
    /**
     * Current search text. An empty value means no filter, and the tab listener re-applies a
     * non-empty one whenever the tab changes.
     */
    String search="";
    TextView  tvTitle, tvSelected;
    /**
     * Mirrors the tab strip: 0 shows libItemsPdf and 1 shows libItems, matching the title order
     * "pdf","raw".
     */
    int tabIndex=0;

    boolean isAlphabatical = false; // true = String Comparison OR false  = Date Comparison
    boolean isDeleteMode = false;
    /**
     * Items picked for deletion, kept in step with delFileCount by the item click and long-press
     * handlers.
     */
    public ArrayList<LibItem> delFileList=new ArrayList<>();
    int delFileCount=0;

    ValueAnimator mFlipAnimator;
    RelativeLayout rlFront, rlBack;

    /**
     * Set from the "open" extra when another screen has just made a PDF. pdfName names that file
     * without its extension.
     */
    boolean shouldOpen=false;
    String pdfName="";
    SharedPreferences preference ;
    SharedPreferences.Editor editor ;
    public static String PREFS_NAME = "Umbrella";
    /**
     * Stored flag that gates every rewarded-ad call. mRewardedVideoAd is only created when this is
     * not "true", so each use of it repeats the same check.
     */
    String bill="";

    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set just before the share chooser opens and consumed once in onResume to show a rewarded
     * video on return.
     */
    boolean isShared=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_library);
        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(policyBuilder.build());
        policyBuilder.detectFileUriExposure();


        preference= getSharedPreferences(PREFS_NAME,0);
        editor= preference.edit();
        bill=preference.getString("bill", "");


        mAdView = findViewById(R.id.adView);
        // Ads and the rewarded video are set up only when bill is not "true". Otherwise the banner
        // is hidden and mRewardedVideoAd stays null.
        if (!bill.equals("true")) {
            mAdView.setVisibility(View.VISIBLE);
            MobileAds.initialize(this, getString(R.string.add_mob_app_id));
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Use an activity context to get the rewarded video instance.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            // Loads the first rewarded video early so one can be ready when the user comes back
            // from a share.
            loadRewardedVideoAd();
        }else {
            mAdView.setVisibility(View.GONE);
        }

        Intent intent=getIntent();
        // If the extras are absent, getBooleanExtra falls back to false and pdfName is null. The
        // catch only covers a null intent.
        try{
            shouldOpen = intent.getBooleanExtra("open",false);
            pdfName = intent.getStringExtra("pdf");
        }catch (NullPointerException e){
            shouldOpen = false;
        }

        imgBack =findViewById(R.id.img_back);
        imgBack2 = findViewById(R.id.img_back2);
        imgdel = findViewById(R.id.img_del);
        typeface=Typeface.createFromAsset(getAssets(),"fonts/caviar_dreams_bold.ttf");
        recyclerView=findViewById(R.id.recycler);
        cardFront=findViewById(R.id.card1);
        cardBack=findViewById(R.id.card2);
        mTopNavigationTabStrip =findViewById(R.id.nts);
        imgSearch =findViewById(R.id.img_search);
        etSearch=findViewById(R.id.et1);
        imgSort =findViewById(R.id.img_sort);
        tvTitle=findViewById(R.id.tv);
        tvSelected=findViewById(R.id.tv2);

        mTopNavigationTabStrip.setTypeface(typeface);

        mTopNavigationTabStrip.setTitles("pdf","raw");
        mTopNavigationTabStrip.setTabIndex(0);
        rlFront = findViewById(R.id.front);
        rlBack = findViewById(R.id.back);
        // Animator fraction 0 means the front card is showing and 1 means the back (delete-mode)
        // card is showing. isFlipped reads this fraction, so the animator is the single source of
        // the flip state.
        mFlipAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFlipAnimator.addUpdateListener(new FlipListener(cardFront, cardBack));

        // Starts on the pdf list to match tab index 0 set above.
        libAdapter=new LibAdapter(libItemsPdf,getApplicationContext());
        libAdapter.setOnItemClickListener(listener);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(libAdapter);

        mTopNavigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                // Switching tabs always leaves delete mode. The card is turned back to the front,
                // the count resets, and every item in the new tab's list is unmarked.
                isDeleteMode = false;

                if (isFlipped())
                    mFlipAnimator.reverse();

                delFileCount = 0;
                tvSelected.setText(String.valueOf(delFileCount)+" selected");

                tabIndex=index;
                if (index==1){
                    libAdapter.setItemlist(libItems);
                }else {
                    libAdapter.setItemlist(libItemsPdf);
                }
                ArrayList<LibItem> modealList = libAdapter.getItemList();
                for (int i=0;i<modealList.size();i++){
                    modealList.get(i).setSelected(false);
                }
                libAdapter.setItemlist(modealList);
                libAdapter.notifyDataSetChanged();

                // A search typed on the other tab stays active. The same contains() filter is
                // rebuilt against the newly chosen list, so the adapter then shows a filtered copy
                // rather than the backing list.
                if (!search.isEmpty()) {
                    ArrayList<LibItem> searchItems = new ArrayList<>();
                    if (tabIndex == 0) {
                        for (int i = 0; i < libItemsPdf.size(); i++) {
                            if (libItemsPdf.get(i).getFileName().contains(search)) {
                                searchItems.add(libItemsPdf.get(i));
                            }
                        }
                    } else {
                        for (int j = 0; j < libItems.size(); j++) {
                            if (libItems.get(j).getFileName().contains(search)) {
                                searchItems.add(libItems.get(j));
                            }
                        }
                    }
                    libAdapter.setItemlist(searchItems);
                    libAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEndTabSelected(String i, int i1) {

            }

        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearcged=true;
                tvTitle.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                // Focuses the field and forces the soft keyboard open. onBackPressed hides it
                // again through hideKeyboard.
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering is case-sensitive substring matching on the file name. An empty string
                // matches every item, since contains("") is true.
                search=String.valueOf(charSequence);
                ArrayList<LibItem> searchItems=new ArrayList<>();
                if (tabIndex==0){
                    for (int i3=0;i3<libItemsPdf.size();i3++){
                        if (libItemsPdf.get(i3).getFileName().contains(search)){
                            searchItems.add(libItemsPdf.get(i3));
                        }
                    }
                }else {
                    for (int j=0;j<libItems.size();j++){
                        if (libItems.get(j).getFileName().contains(search)){
                            searchItems.add(libItems.get(j));
                        }
                    }
                }
                // The adapter gets a new list holding the same LibItem objects. Selection flags
                // set on the shown items therefore also change the backing lists.
                libAdapter.setItemlist(searchItems);
                libAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two orders. Date order (newest first) shows ic_sort2, and
                // name order shows ic_sort1. Both backing lists are sorted in place so the other
                // tab is already in order when selected, and LoadImg reads isAlphabatical to keep
                // the same order after a reload.
                if (isAlphabatical){
                    imgSort.setImageResource(R.mipmap.ic_sort2);
                    Collections.sort(libItems, new DateComparator());
                    Collections.sort(libItemsPdf, new DateComparator());
                    isAlphabatical = false;
                }else {
                    imgSort.setImageResource(R.mipmap.ic_sort1);
                    Collections.sort(libItems, new AlphabatComparator());
                    Collections.sort(libItemsPdf, new AlphabatComparator());
                    isAlphabatical = true;
                }
                libAdapter.notifyDataSetChanged();
            }
        });

        imgBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves delete mode. toggleFlip reverses the card because it is flipped, and the
                // flag is then forced to false in case the animation had not finished.
                toggleFlip();
                isDeleteMode = false;

                delFileCount = 0;
                tvSelected.setText(String.valueOf(delFileCount)+" selected");

                if (tabIndex==1){
                    libAdapter.setItemlist(libItems);
                }else {
                    libAdapter.setItemlist(libItemsPdf);
                }
                ArrayList<LibItem> modealList = libAdapter.getItemList();
                for (int i=0;i<modealList.size();i++){
                    modealList.get(i).setSelected(false);
                }
                libAdapter.setItemlist(modealList);
                libAdapter.notifyDataSetChanged();
            }
        });

        imgdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are swapped relative to their labels: the positive button says
                // CANCEL and just closes, while the negative button says DELETE and runs DeleteImg
                // over delFileList.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(iLibrary.this)
                        .title("Delete !!!")
                        .content("Are you sure to DELETE this ?"+String.valueOf(delFileCount)+" files?")
                        .negativeText("DELETE")
                        .positiveColor(Color.parseColor("#212121"))
                        .positiveText("CANCEL");
                MaterialDialog dialog = builder.build();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new DeleteImg().execute();

                        dialog.dismiss();
                    }
                });
            }
        });
        // Setting Congratulation Dialog
        if (shouldOpen){
            String message = "<b>"+pdfName+".pdf </b>  has been created.";

            MaterialDialog.Builder builder = new MaterialDialog.Builder(iLibrary.this)
                    .title("Congratulation !!!")
                    .content(Html.fromHtml(message))
                    .negativeText("CANCEL")
                    .positiveColor(Color.parseColor("#212121"))
                    .positiveText("OPEN");
            MaterialDialog dialog = builder.build();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    String targetPdf = Environment.getExternalStorageDirectory().toString()+"/ScannerCam/"+pdfName+".pdf";
                    File filePath = new File(targetPdf);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(filePath), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent intent2 = Intent.createChooser(intent, "Open File");
                    // With no app able to view PDFs, the exception is caught and the tap does
                    // nothing.
                    try {
                        startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Chooses direction from the animator fraction. At 1 it reverses back to the front and leaves
     * delete mode. Otherwise it plays forward to the back card and enters delete mode.
     */
    private void toggleFlip() {

        if (isFlipped()) {
            isDeleteMode = false;
            mFlipAnimator.reverse();
        } else {
            isDeleteMode = true;
            mFlipAnimator.start();
        }
    }

    /**
     * Exact comparison with 1f, so a card that is still mid-animation counts as not flipped.
     */
    private boolean isFlipped() {
        return mFlipAnimator.getAnimatedFraction() == 1f;
    }
    /**
     * Builds a Flip3dAnimation for the given view, lets it set its rotation properties, and starts
     * it on that same view.
     */
    private void applyRotation(View CardView){
        Flip3dAnimation rotation = new Flip3dAnimation(CardView);
        rotation.applyPropertiesInRotation();
        CardView.startAnimation(rotation);
    }
    /**
     * Turns the animator fraction into a two-stage X-axis flip. The front card rotates away during
     * the first half and the back card rotates in during the second half.
     */
    public class FlipListener implements ValueAnimator.AnimatorUpdateListener {

        private final View mFrontView;
        private final View mBackView;
        private boolean mFlipped;

        public FlipListener(View frontView, View backView) {
            mFrontView = frontView;
            mBackView = backView;
            // The back card begins hidden, and only setStateFlipped makes it visible.
            mBackView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float val = animation.getAnimatedFraction();
            // Example: at fraction 0.25 the front rotates to 45 degrees. At 0.75 the back is at (1
            // - 0.75) * -180 = -45 degrees and reaches 0 at fraction 1. Visibility swaps once as
            // the fraction crosses 0.5 in either direction, and mFlipped stops the swap from
            // repeating on every frame.
            if (val <= 0.5f) {
                mFrontView.setRotationX(val * 180);
                if (mFlipped) {
                    setStateFlipped(false);
                }
            } else {
                mBackView.setRotationX((1f - val) * -180);
                if (!mFlipped) {
                    setStateFlipped(true);
                }
            }
        }

        private void setStateFlipped(boolean flipped) {
            mFlipped = flipped;
            // INVISIBLE rather than GONE keeps both cards' layout space while only one is drawn.
            mFrontView.setVisibility(mFlipped ? View.INVISIBLE : View.VISIBLE);
            mBackView.setVisibility(mFlipped ? View.VISIBLE : View.INVISIBLE);
        }

    }
    /**
     * Plays the flipping animator resource on the given view with its duration set to 800 ms. The
     * resource must define an ObjectAnimator for the cast to succeed, and the listener only logs
     * when the animation ends.
     */
    public void flip(View view) {
        ObjectAnimator flipping = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flipping);
        flipping.setTarget(view);
        flipping.setDuration(800);
        flipping.start();
        flipping.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                System.out.println("only end");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });
    }

    /**
     * Rebuilds both lists from the top level of the ScannerCam folder. Names ending ".pdf" go to
     * the pdf tab with type 1, and every other entry goes to the raw tab with type 0. Both lists
     * end up in the chosen sort order, newest first unless name order is on.
     */
    class LoadImg extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            String path = Environment.getExternalStorageDirectory().toString()+"/ScannerCam";
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            File[] files = directory.listFiles();
            if (files == null) files = new File[0]; // no scan has made ScannerCam yet
            Log.d("Files", "Size: "+ files.length);
            // Only direct children of ScannerCam are listed. A scan folder becomes a single raw
            // item, and nothing inside it is listed separately.
            for (int i = 0; i < files.length; i++)
            {
                Log.d("Files", "FileName:" + files[i].getName());

                LibItem items=new LibItem();
                Date lastModDate = new Date(files[i].lastModified());
                // Shown date is day/month/year from the last-modified time. Sorting uses the
                // millisecond rawdate instead, so items from the same day still order correctly.
                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                String date = formater.format(lastModDate);
                items.setFileName(files[i].getName());
                items.setFilePath(files[i].getAbsolutePath());
                items.setFileDate(date);
                items.setRawdate(lastModDate.getTime());
                items.setSelected(false);
                if (files[i].getName().endsWith(".pdf")){
                    items.setFileType(1);
                    libItemsPdf.add(items);
                }else {
                    items.setFileType(0);
                    libItems.add(items);
                }

            }
            // Reads the sort flag at load time, so the reload keeps whatever order the sort button
            // last chose.
            Comparator<LibItem> order = isAlphabatical ? new AlphabatComparator() : new DateComparator();
            Collections.sort(libItems, order);
            Collections.sort(libItemsPdf, order);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Load Files...");
            // Both lists are emptied on the UI thread before the background fill. Without this,
            // each reload would append duplicates to the lists the adapter is showing.
            libItems.clear();
            libItemsPdf.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            // The adapter still refers to the list it held before, and that list was filled in
            // place, so notifying is enough to show the new contents.
            libAdapter.notifyDataSetChanged();

        }
    }
    @Override
    protected void onResume() {
        // Guarded by the same bill check as creation, because mRewardedVideoAd is null when ads
        // are off.
        if (!bill.equals("true")){
            mRewardedVideoAd.resume(this);
        }
        super.onResume();

        // Reloads on every resume so files created or deleted on other screens show up here.
        libItems.clear();
        libItemsPdf.clear();
        new LoadImg().execute();

        // The share flag is cleared before the ad is shown, so the video plays at most once per
        // share and only if one has finished loading.
        if (isShared){
            isShared = false;
            if (!bill.equals("true")){
                if (mRewardedVideoAd.isLoaded()){
                    mRewardedVideoAd.show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (!bill.equals("true")){
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!bill.equals("true")){
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    LibAdapter.OnItemClickListener listener=new LibAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int index,LibItem item, LibAdapter.LibViewHolder viewHolder) {
            // In delete mode a tap toggles selection instead of opening. delFileList and
            // delFileCount change together, and index refers to the list the adapter currently
            // holds, which may be a search result.
            if (isDeleteMode){
                boolean isSelected=item.isSelected();
                ArrayList<LibItem> modealList = libAdapter.getItemList();
                if (isSelected){
                    modealList.get(index).setSelected(false);
                    delFileList.remove(item);
                    delFileCount--;

                }else {
                    modealList.get(index).setSelected(true);
                    delFileList.add(item);
                    delFileCount++;

                }

                libAdapter.setItemlist(modealList);
                libAdapter.notifyDataSetChanged();

                tvSelected.setText(String.valueOf(delFileCount)+" selected");
            }else {
                // Type 0 is a raw entry (any non-.pdf name) and reopens in MainActivity as an
                // existing scan using its name and path. Type 1 is a PDF and goes to an external
                // viewer.
                if (item.getFileType()==0){
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("state","old");
                    intent.putExtra("fileName",item.getFileName());
                    intent.putExtra("path",item.getFilePath());
                    startActivity(intent);
                }else {
                    File filePath = new File(item.getFilePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(filePath), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent intent2 = Intent.createChooser(intent, "Open File");
                    try {
                        startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }

        @Override
        public void onActionClicked(final int index,final LibItem item, LibAdapter.LibViewHolder viewHolder) {


            // The action icon does nothing in delete mode. Outside it, a raw entry gets a delete
            // confirmation and a PDF is shared.
            if (!isDeleteMode){

                if (item.getFileType()==0){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(iLibrary.this)
                            .title("Delete !!!")
                            .content("Are you sure to DELETE this file?")
                            .negativeText("DELETE")
                            .positiveColor(Color.parseColor("#212121"))
                            .positiveText("CANCEL");
                    MaterialDialog dialog = builder.build();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            dialog.dismiss();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Deletes the folder ScannerCam/<name> and its files, then reloads the
                            // lists.
                            clearTempImages(item.getFileName());
                            dialog.dismiss();
                        }
                    });
                }else {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String shareBody = "You can download this App\nAndroid - https://play.google.com/store/apps/details?id=com.velbeto.umbrellatech.scanner_cam"+"\n"+
                            "iOS - https://itunes.apple.com/us/app/scanner-cam-pdf-creator/id1376476227?ls=1&mt=8";
                    String filePath=item.getFilePath();
                    File file = new File(filePath);
                    // Sharing happens only if the file is still on disk. isShared is set first so
                    // the rewarded video can show when the chooser returns here.
                    if (file.exists()) {
                        isShared = true;
                        sharingIntent.setType("application/pdf");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,item.getFileName()+" created by Scanner Cam - PDF Creator");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        startActivity(Intent.createChooser(sharingIntent, "Share File"));
                    }
                }
            }
        }

        @Override
        public void onLongClicked(int index, LibItem item, LibAdapter.LibViewHolder viewHolder) {
            // Long press always enters delete mode with exactly this item selected. The card flips
            // only if it is not already on the back, and any earlier picks are dropped.
            if (!isFlipped())
                mFlipAnimator.start();
            delFileList.clear();
            isDeleteMode = true;
            delFileCount = 1;
            tvSelected.setText(String.valueOf(delFileCount)+" selected");

            if (tabIndex==1){
                libAdapter.setItemlist(libItems);
            }else {
                libAdapter.setItemlist(libItemsPdf);
            }

            ArrayList<LibItem> modealList = libAdapter.getItemList();
            for (int i=0;i<modealList.size();i++){
                // Matches by reference. This works because search results hold the same LibItem
                // objects as the backing lists.
                if (modealList.get(i)==item){
                    modealList.get(i).setSelected(true);
                }else {
                    modealList.get(i).setSelected(false);
                }
            }

            delFileList.add(item);
            libAdapter.setItemlist(modealList);
            libAdapter.notifyDataSetChanged();
        }


    };

    /**
     * Deletes each direct child of ScannerCam/<fileName>, then the path itself. For a plain file,
     * listFiles returns null, the caught NullPointerException skips the loop, and delete() removes
     * the file. File.delete cannot remove a non-empty directory, so only flat folders are fully
     * removed.
     */
    private void clearTempImages(String fileName) {
        String path = Environment.getExternalStorageDirectory().toString()+"/ScannerCam/"+fileName;
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        try
        {
            Log.d("Files", "Size: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
        } catch (NullPointerException e)
        {
        }
        directory.delete();
        new LoadImg().execute();
    }
    /**
     * Same deletion as clearTempImages but without the reload. DeleteImg calls it once per
     * selected item on its background thread and reloads once at the end, and it handles both PDF
     * files and raw folders.
     */
    private void delFiles(String fileName) {
        String path = Environment.getExternalStorageDirectory().toString()+"/ScannerCam/"+fileName;
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        try
        {
            Log.d("Files", "Size: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
        } catch (NullPointerException e)
        {
        }
        directory.delete();
    }


    /**
     * Breadth-first walk using a queue. Directories are expanded as they are dequeued, and only
     * files whose names end in ".csv" are collected, at any depth.
     */
    private List<File> getListFiles2(File parentDir) {
        List<File> inFiles = new ArrayList<File>();
        Queue<File> files = new LinkedList<File>();
        files.addAll(Arrays.asList(parentDir.listFiles()));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.isDirectory()) {
                files.addAll(Arrays.asList(file.listFiles()));
            } else if (file.getName().endsWith(".csv")) {
                inFiles.add(file);
            }
        }
        return inFiles;
    }


    /**
     * Recursive depth-first version of the same search. It gathers the same set of ".csv" files as
     * getListFiles2, but in a different order.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if(file.getName().endsWith(".csv")){
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Replaces any visible progress dialog before showing a new one, so two back-to-back loads
     * leave just one dialog. The fragment is held in a static field shared by every instance of
     * this screen.
     */
    protected synchronized void showProgressDialog(String message) {
        if (progressDialogFragment != null && progressDialogFragment.isVisible()) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
        progressDialogFragment = new ProgressDialogFragment();

        progressDialogFragment.setMessage(message);
        progressDialogFragment.show(getSupportFragmentManager(), ProgressDialogFragment.class.toString());

    }

    /**
     * Must follow a showProgressDialog call, since it dismisses whatever fragment that call
     * stored. The state-loss variant avoids an exception if the activity state has already been
     * saved.
     */
    protected synchronized void dismissDialog(){
        progressDialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back closes the search first, then leaves delete mode, and only when neither is active
        // does it finish the screen.
        if (isSearcged) {
            hideKeyboard(iLibrary.this);
            isSearcged = false;
            etSearch.setText("");
            etSearch.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            search = "";
            if (tabIndex == 1) {
                libAdapter.setItemlist(libItems);
                libAdapter.notifyDataSetChanged();
            } else {
                libAdapter.setItemlist(libItemsPdf);
                libAdapter.notifyDataSetChanged();
            }
        }else if (isDeleteMode){
            // Mirrors the imgBack2 handler: it turns the card back, resets the counter and unmarks
            // every item in the current tab's list.
            toggleFlip();
            isDeleteMode = false;

            delFileCount = 0;
            tvSelected.setText(String.valueOf(delFileCount)+" selected");

            if (tabIndex==1){
                libAdapter.setItemlist(libItems);
            }else {
                libAdapter.setItemlist(libItemsPdf);
            }
            ArrayList<LibItem> modealList = libAdapter.getItemList();
            for (int i=0;i<modealList.size();i++){
                modealList.get(i).setSelected(false);
            }
            libAdapter.setItemlist(modealList);
            libAdapter.notifyDataSetChanged();
        }else {
            finish();
        }
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Any window token from this activity is enough to close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Static, so the fragment reference outlives a single instance of this screen.
     */
    private static ProgressDialogFragment progressDialogFragment;

    class AlphabatComparator implements Comparator<LibItem> {

        @Override
        public int compare(LibItem first, LibItem second) {
            // Case-insensitive, so "apple" sorts before "Banana" even though uppercase letters
            // come first in plain compareTo.
            return first.getFileName().compareToIgnoreCase(second.getFileName());
        }
    }
    class DateComparator implements Comparator<LibItem> {
        @Override
        public int compare(LibItem first, LibItem second) {
            long firstDate = first.getRawdate();
            long secondDate = second.getRawdate();
            // Newest first
            return Long.compare(secondDate, firstDate);
        }
    }
    class DeleteImg extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread over every picked item. Each call removes a PDF file or a raw
            // folder by name under ScannerCam.
            for (int i=0;i<delFileList.size();i++){
                delFiles(delFileList.get(i).getFileName());
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Deleting Files...");
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            // After deletion the card is still flipped, so toggleFlip reverses it and clears
            // delete mode before the lists are reloaded.
            toggleFlip();
            isDeleteMode = false;

            delFileCount = 0;
            tvSelected.setText(String.valueOf(delFileCount)+" selected");

            libItems.clear();
            libItemsPdf.clear();
            new LoadImg().execute();
        }
    }

    private void loadRewardedVideoAd() {
        // The ad unit id comes from a string resource. The listener set in onCreate receives the
        // load result.
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts loading the next video as soon as one is closed, so a later share can show it
        // without waiting.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
