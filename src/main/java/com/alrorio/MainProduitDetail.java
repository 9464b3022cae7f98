/*
 * Shows one product passed in the launching intent as a serialized Produit: its image, name,
 * price, optional commission, description and color and size chips. It also offers buying, adding
 * to the shared cart, saving the image and sharing it. onCreate binds views, reads the product and
 * starts an asynchronous Glide load that fills productImage, then builds the cart badge and the
 * variant lists. Save and share read productImage and only show a waiting message until that load
 * has delivered. Cart state lives in Session.cart, which other screens share, so the badge is
 * refreshed after each add and on every resume. On Q and later, sharing first stores the image
 * through AppUtils, and onResume deletes the content Uri that call returned.
 */
package com.alrorio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.alrorio.adapter.MediaScanner;
import com.alrorio.adapter.ProduitDetailAdapter;
import com.alrorio.model.Panier;
import com.alrorio.model.Produit;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives DatePickerDialog results through onDateSet, which chains into a time picker and
 * stores the chosen date and time in selectedDate and selectedTime.
 */
public class MainProduitDetail extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private ImageView productImageView;
    private TextView nameText;
    private TextView priceText;
    private TextView descriptionText;
    /**
     * Deserialized from the "produit" intent extra in readProductFromIntent; the image, variant,
     * share and cart code all read it and assume it is non-null.
     */
    private Produit product;
    private ProduitDetailAdapter colorAdapter;
    private ProduitDetailAdapter sizeAdapter;
    private List<String> colorNames;
    private List<String> sizeNames;
    private RecyclerView colorList;
    /**
     * Holds the most recently created detail screen; it is set in onCreate and cleared when that
     * screen is destroyed.
     */
    public static MainProduitDetail instance;
    private TextView promoPriceText;
    private TextView cartCountText;
    private RelativeLayout cartLayout;
    private TextView commissionText;
    /**
     * Chooses the share path: "Others" opens a chooser, and the other recognised values send
     * straight to one app package. The share button sets it to "Others".
     */
    private String shareTarget;
    private RecyclerView sizeList;
    private FirebaseAuth auth;
    /**
     * Content Uri of the image stored for sharing on Q and later; it is reset to null at the start
     * of each shareImage call and deleted in onResume.
     */
    private Uri shareImageUri;
    /**
     * Stays null until Glide's onResourceReady delivers the product bitmap, so save and share test
     * it before use.
     */
    private  Bitmap productImage;
    private TextView dateTimeText;
    /**
     * Built in onDateSet as year, 1-based month and day joined by dashes, with no zero padding.
     */
    private String selectedDate;
    private String selectedTime;
    /**
     * Duplicates are matched by product name, not by object identity, and each new cart line
     * starts with a quantity of 1. When Session.cart is null nothing happens, but bindViews
     * creates the list before any click can arrive.
     */
    private void addToCart(){
        Panier p = new Panier(1,product);
        boolean exist= false;
        if(Session.cart!=null) {
            if(Session.cart.size() > 0) {
                for (Panier panier: Session.cart) {
                    if(panier.getProduit().getNom().equals(p.getProduit().getNom())){
                        exist = true;
                        break;
                    }
                }
                // With a cart already holding a product named X, adding X again only shows the
                // toast and leaves the cart size unchanged.
                if(exist ==true) {
                    Toast.makeText(this, "Déja dans le panier...", Toast.LENGTH_SHORT).show();
                }else{
                    Session.cart.add(p);
                    updateCartBadge();
                }
            }else {
                // Only the first item added to an empty cart shows the confirmation message; later
                // additions just update the badge.
                Session.cart.add(p);
                updateCartBadge();
                Helpers.uiHelper.showMessage(this, "Ajouté...");
            }
        }
    }

    /**
     * Hides the badge for a null or empty cart. Otherwise it shows the item count, for example "3"
     * for three cart lines regardless of their quantities.
     */
    private void updateCartBadge() {
        if(Session.cart==null || Session.cart.size() == 0) {
            cartLayout.setVisibility(View.GONE);
            return;
        }else{
            cartCountText.setText(""+Session.cart.size());
            cartLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The bitmap comes from the Glide load, so a tap made before it arrives only shows a toast. On
     * Q and later the save goes through AppUtils, and earlier versions write a file with
     * saveBitmapToStorage. Any IOException is reported in a toast instead of the success message.
     */
    private void saveImageToGallery(){
        if(productImage ==null){
            Toast.makeText(this, "L'image n'est pas encore chargée, veuillez patientez...", Toast.LENGTH_LONG).show();
        }else{
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                   AppUtils.saveImageToGallery(this, productImage, Bitmap.CompressFormat.JPEG, product.getNom()+ ".jpg");
                } else {
                    saveBitmapToStorage(productImage);
                }
                Toast.makeText(this, "Image enrégistré dans votre galerie...", Toast.LENGTH_SHORT).show();
            }catch (IOException ex){
                Toast.makeText(this, "erreur: "+ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

        }
    }

    /**
     * Appends to colorNames and sizeNames, so bindViews must have created those lists first, and a
     * second call would list each entry twice. Each list is wired only when the product has
     * entries for it. The llay_detail container becomes visible when at least one of the two is
     * non-empty.
     */
    private void setupVariants() {
        if(product.getCouleur() !=null && !product.getCouleur().isEmpty()){
            colorNames.addAll(product.getCouleur());

            // Color chips show no text; the color name only selects the card background through
            // setCardColor.
            colorAdapter = new ProduitDetailAdapter(getApplicationContext(), colorNames){
                @Override
                public void onBindViewHolder(@NonNull ProduitDetailAdapter.ProduitDetailViewHolder holder, int position) {
                    String color = colorNames.get(position);
                    holder.textView.setText("");
                    setCardColor(holder.cardView, color);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }

            };
            colorList.setHasFixedSize(false);
            colorList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL,false));
            colorList.setAdapter(colorAdapter);

        }
        if(product.getTaille() !=null && !product.getTaille().isEmpty()){
            sizeNames.addAll(product.getTaille());

            // Size chips show the size label in grey on the default card.
            sizeAdapter = new ProduitDetailAdapter(getApplicationContext(), sizeNames){
                @Override
                public void onBindViewHolder(@NonNull ProduitDetailAdapter.ProduitDetailViewHolder holder, int position) {
                    String size = sizeNames.get(position);
                    holder.textView.setText(size);
                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }

            };
            sizeList.setHasFixedSize(false);
            sizeList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL,false));
            sizeList.setAdapter(sizeAdapter);

        }
        if( (product.getCouleur() !=null && !product.getCouleur().isEmpty()) || (product.getTaille() !=null && !product.getTaille().isEmpty())){
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The product must have been put in the intent under "produit". Reading the first category
     * needs a non-empty category list, so a product without categories fails here, before anything
     * is displayed.
     */
    private void readProductFromIntent() {
        product = (Produit)getIntent().getSerializableExtra("produit");
        String category = product.getCategorie().get(0);
    }

    /**
     * Text is built only when the current user's country is exactly "Togo". It holds the name, the
     * price formatted from its integer part, the description and a chat link built from the user's
     * phone. For any other country it is empty. Session.currentUser and its country must be
     * non-null, because a switch on a null String throws.
     */
    @NonNull
    private String buildShareText() {
        String shareText = "";
        String pays = Session.currentUser.getPays();
        switch (pays){
            case "Togo":
                shareText="Produit: "+product.getNom()+"\n";
                shareText+="Prix: "+Helpers.priceFormatter.format(product.getPrix().intValue())+"\n";
                shareText+="\nDescription: " +" "+product.getDescription()+"\n";
                shareText+="\nContactez moi: https://wa.me/"+Session.currentUser.getPhone();
                break;
            default:
                shareText="";
                break;
        }
        return shareText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_detail);
        instance = this;
        bindViews();
        AppUtils.loadUser(this);
        readProductFromIntent();
        loadProductImage();
        updateCartBadge();
        setupVariants();
        setClickListeners();
    }

    /**
     * Besides looking up views, ensures Session.cart is a list so the cart code can add to it. It
     * also creates the variant name lists and takes the FirebaseAuth instance used by the buy
     * button.
     */
    private void bindViews() {
        RecyclerView similarList = findViewById(R.id.recycler_similaire);
        nameText = findViewById(R.id.tv_nom);
        priceText = findViewById(R.id.tv_prix);
        productImageView = findViewById(R.id.iv_image);
        descriptionText = findViewById(R.id.tv_description);
        promoPriceText = findViewById(R.id.tv_prix_promo);
        cartCountText = findViewById(R.id.tv_panier_count);
        commissionText = findViewById(R.id.tv_commission);
        cartLayout = findViewById(R.id.llay_panier);
        colorList = findViewById(R.id.recycler_couleur);
        sizeList = findViewById(R.id.recycler_taille);
        // Prefers the user's origin over the country when one is set.
        String code = Session.currentUser!=null && Session.currentUser.getOrigin()!=null ?Session.currentUser.getOrigin():Session.currentUser.getPays();
        String devisecode = AppUtils.getCountryCode(code);
        if(Session.cart ==null){
            Session.cart = new ArrayList<>();
        }

        colorNames = new ArrayList<>();
        sizeNames = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Writes a JPEG at quality 90 named after the product into a TopStore folder under external
     * storage. A file of the same name is replaced. Errors are logged and rethrown as IOException.
     */
    private void saveBitmapToStorage(Bitmap bitmap) throws IOException {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/TopStore");
        myDir.mkdirs();
        String fname = product.getNom() +".jpg";
        File file = new File (myDir, fname);
        // Deleting the previous file first means saving the same product twice replaces the
        // picture instead of failing or appending to it.
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // Hands the written file to MediaScanner once the stream is closed.
            new MediaScanner(this, file);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from compress or the stream, reaches the caller as an
            // IOException that wraps the original cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Maps French color names to color resources; for example "Cafe" uses colorPrimary. A name
     * that matches no case leaves the card's current background unchanged.
     */
    private void setCardColor(CardView cardView, String color) {
        switch(color){
            case "Rouge":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRed));
                break;
            case "Jaune":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myYellow));
                break;
            case "Vert":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myGreen));
                break;
            case "Bleu":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myBlue));
                break;
            case "Orange":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myOrange));
                break;
            case "Rose":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRose));
                break;
            case "Violet":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myViolet));
                break;
            case "Grise":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.grey));
                break;
            case "Blanche":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                break;
            case "Noir":
                cardView.setCardBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            case "Cafe":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;


        }
    }

    /**
     * The Glide load is asynchronous, so the text fields are filled immediately, while the image
     * view and productImage are set later in onResourceReady. Because the load is tied to the
     * application context, its callback is not bound to this screen's lifecycle.
     */
    private void loadProductImage() {
        // When thumb0 is set, image0 is loaded; otherwise the main image field is used. Both
        // branches store the bitmap the same way.
        if(product.getThumb0() !=null){
            Glide.with(this.getApplicationContext())
                    .asBitmap()
                    .load(product.getImage0())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override

                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            productImageView.setImageBitmap(resource);

                            productImage = resource;
                        }
                    });
        }else{
            Glide.with(this.getApplicationContext())
                    .asBitmap()
                    .load(product.getImage())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override

                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            productImageView.setImageBitmap(resource);
                            productImage = resource;
                        }
                    });
        }
        nameText.setText(product.getNom());
        // The promo price ends up hidden, since GONE is applied right after VISIBLE.
        promoPriceText.setVisibility(View.VISIBLE);
        promoPriceText.setVisibility(View.GONE);
        promoPriceText.setText("Commission du produit");
        // Only the integer part of the price is formatted, so a price of 1500.75 is shown from
        // 1500.
        priceText.setText(Helpers.priceFormatter.format(Long.valueOf(product.getPrix().intValue())));
        // The commission line is shown only to users who have a code. This needs
        // Session.currentUser to be set when the screen is created.
        if(Session.currentUser.getCode() !=null){
            commissionText.setText("commission "+Helpers.priceFormatter.format(Long.valueOf(product.getCommission().intValue())));
            commissionText.setVisibility(View.VISIBLE);
        }else{
            commissionText.setVisibility(View.GONE);
        }

        descriptionText.setText("Description du produit:"+"\n"+product.getDescription());
    }

    private void setClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Buying needs a signed-in Firebase user. Otherwise the login screen opens, and the
        // product is not passed to it.
        findViewById(R.id.cv_acheter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth.getCurrentUser()!=null) {
                    Intent intent = new Intent(getApplicationContext(), MainProduitCommande.class);
                    intent.putExtra("produit", product);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.cv_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        findViewById(R.id.rl_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.uiHelper.openActivity(MainProduitDetail.this, MainPanier.class);
            }
        });
        // On M and later shareImage handles the storage permission check; older versions go
        // straight to the legacy path.
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = "Others";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shareImage();
                }else{
                    shareImageLegacy();
                }

            }
        });
        // Without the write permission this tap only requests it with request code 1, and the save
        // does not run during this click.
        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainProduitDetail.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    // Requesting the permission
                    ActivityCompat.requestPermissions(MainProduitDetail.this, permissions, 1);
                } else {
                    saveImageToGallery();
                }

            }
        });
    }


    /**
     * Writes the bitmap at full quality into a TopStore folder in the app's external pictures
     * directory, named after the product. It then sends it as a file Uri together with
     * buildShareText. A write error stops the share after a toast.
     */
    private void shareImageLegacy() {
        File folder = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES+"/TopStore");
        if (!folder.exists()){
            folder.mkdir();
        }
        File picturesDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(picturesDir.getAbsolutePath()+"/TopStore/"+product.getNom() + ".jpg");
        String recommandation;
        if(productImage==null){
            recommandation = "Chargement de l'image en cours...";
            Toast.makeText(this, recommandation, Toast.LENGTH_LONG).show();
        }else{
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                productImage.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.close();
            } catch (IOException e) {
                Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            recommandation = "Assurez vous d'avoir installer l'application du reseau séléctionné...";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // Only the recognised shareTarget values restrict the intent to a single app package;
            // any other value leaves it open to every handler.
            if(shareTarget.equals("Whatsapp")){
                final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
                intent.setPackage(WHATSAPP_PACKAGE_NAME);
            }else if(shareTarget.equals("WhatsappB")){
                final String WHATSAPP_BUSINESS_PACKAGE_NAME = "com.whatsapp.w4b";
                intent.setPackage(WHATSAPP_BUSINESS_PACKAGE_NAME);
            }else if(shareTarget.equals("Telegram")){
                final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
                intent.setPackage(TELEGRAM_PACKAGE_NAME);
            }
            intent.putExtra(Intent.EXTRA_TEXT, buildShareText());


            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            try {
                // "Others" goes through a chooser titled "Partager sur:", while the other targets
                // start the send directly. If no app can take it, the install hint is shown.
                if(shareTarget.equals("Others")){
                    startActivity(Intent.createChooser(intent, "Partager sur:"));
                }else{
                    this.startActivity(intent);
                }
            } catch (Exception ex) {
                Toast.makeText(this, recommandation, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Shares in the same way as shareImageLegacy, but only once the write permission is granted.
     * Without it the tap only requests the permission. On Q and later the image is stored through
     * AppUtils and shared by the returned content Uri; earlier versions write a file in the app's
     * pictures folder and share it as a file Uri.
     */
    private void shareImage() {

        if (ContextCompat.checkSelfPermission(MainProduitDetail.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // Requesting the permission
            ActivityCompat.requestPermissions(MainProduitDetail.this, permissions, 1);
        } else {
            File file =null;
            shareImageUri = null;
            // On Q and later the image goes through AppUtils and is shared by shareImageUri, so
            // file is not written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), product.getNom());

            } else {
                File folder = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES+"/TopStore/");
                file= new File(folder.getAbsolutePath()+"/"+product.getNom() + ".jpg");
                if (!folder.exists()){
                    file.mkdir();
                }

            }

            String recommandation;
            // Shares nothing until the Glide load has filled productImage; a tap made earlier only
            // shows the loading message.
            if(productImage==null){
                recommandation = "Chargement de l'image en cours...";
                Toast.makeText(this, recommandation, Toast.LENGTH_LONG).show();
            }else{
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        shareImageUri = AppUtils.saveImageToGallery(this, productImage, Bitmap.CompressFormat.JPEG, product.getNom()+ ".jpg");
                    } else {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        productImage.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        ostream.close();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                recommandation = "Assurez vous d'avoir installer l'application du reseau séléctionné...";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                if(shareTarget.equals("Whatsapp")){
                    final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
                    intent.setPackage(WHATSAPP_PACKAGE_NAME);
                }else if(shareTarget.equals("WhatsappB")){
                    final String WHATSAPP_BUSINESS_PACKAGE_NAME = "com.whatsapp.w4b";
                    intent.setPackage(WHATSAPP_BUSINESS_PACKAGE_NAME);
                }else if(shareTarget.equals("Telegram")){
                    final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
                    intent.setPackage(TELEGRAM_PACKAGE_NAME);
                }
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                // Lets file:// URIs be shared without a FileUriExposedException
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Picks the stream that matches the version branch used above: the content Uri on
                // Q and later, otherwise a Uri of the written file.
                intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? shareImageUri : Uri.fromFile(file));
                try {
                    if(shareTarget.equals("Others")){
                        startActivity(Intent.createChooser(intent, "Partager sur:"));
                    }else{
                        this.startActivity(intent);
                    }

                } catch (Exception ex) {
                    Toast.makeText(this, recommandation, Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String monthName="";
        if(monthOfYear==0)monthName="Janvier";
        if(monthOfYear==1)monthName="Février";
        if(monthOfYear==2)monthName="Mars";
        if(monthOfYear==3)monthName="Avril";
        if(monthOfYear==4)monthName="Mai";
        if(monthOfYear==5)monthName="Juin";
        if(monthOfYear==6)monthName="Juillet";
        if(monthOfYear==7)monthName="Août";
        if(monthOfYear==8)monthName="Septembre";
        if(monthOfYear==9)monthName="Octobre";
        if(monthOfYear==10)monthName="Novembre";
        if(monthOfYear==11)monthName="Decembre";
        selectedDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        String dateLabel = dayOfMonth+" "+monthName+" "+year;

        showTimePicker();

    }

    /**
     * Opens a 24-hour picker preset to 12:00. The chosen time is stored without zero padding, so
     * 9:05 becomes "9h5min". It is then shown next to selectedDate as formatted by
     * Helpers.dateFormatter.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timePickerListener =
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        selectedTime = hour+"h"+minute+"min";
                                dateTimeText.setText(Helpers.dateFormatter.formatDate(selectedDate)+": "+selectedTime);
                        }
                };
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                timePickerListener, 12, 0,true);
        timePickerDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have been changed on another screen through Session.cart, so the badge is
        // recomputed on every return.
        updateCartBadge();
        // Removes the image previously inserted for sharing
       try {
            // Any exception here is ignored, so resuming is never interrupted by this cleanup.
            getContentResolver().delete(shareImageUri, null, null);
        } catch(Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only when it still points to this screen, so destroying an
        // older screen leaves a newer one's reference in place.
        if (instance == this) instance = null;
    }
}
