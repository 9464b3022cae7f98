/*
 * Collects the details of an order for one product passed in the launching intent and writes the
 * order as a Firestore document. onCreate wires everything in a fixed order: views and Firebase
 * handles come first, then the product, its display, the stored location, the click listeners and
 * the color and size lists. Picking a date opens the time picker, so date and heure are filled one
 * after the other. The save card validates the shared fields. It then shows a progress dialog and
 * hands a generated id to envoyerCommande, whose callbacks dismiss that dialog and close the
 * screen on success.
 */
package com.alrorio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import common.helper.Helpers;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FieldValue;
import com.alrorio.adapter.ProduitDetailAdapter;
import com.alrorio.model.Produit;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnDateSetListener so that showDatePicker can pass this activity as the listener and
 * receive the picked date in onDateSet.
 */
public class MainProduitCommande extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Set from the "geo" preference only when both "geo" and "geoNom" are stored; it is added to
     * the order only when non-null.
     */
    private String geoLocalisation;
    /**
     * Stays null until a size chip is tapped; the save check requires it only when the product
     * lists sizes.
     */
    private String tailleChoisie;
    /**
     * Created on each save attempt and dismissed by whichever Firestore callback fires.
     */
    private AlertDialog progressDialog;
    private ProduitDetailAdapter couleurAdapter;
    private ProduitDetailAdapter tailleAdapter;

    private FirebaseAuth auth;
    private FirebaseFirestore firestore;

    private TextView quantiteView;
    private EditText lieuxLivraisonField;
    private EditText clientField;
    private EditText phoneField;
    private TextView localisationView;
    private TextView productNameView;
    private TextView commissionView;
    private TextView dateLivraisonView;
    private CardView enregistrerCard;
    /**
     * This card and its text view hold the previously highlighted size chip, so that the chip can
     * be reset when another size is chosen.
     */
    private CardView tailleSelectionneeCard;
    private TextView tailleSelectionneeView;
    private ImageView productImage;
    private List<String> couleurs;
    private List<String> tailles;
    private ImageView plusButton;
    private ImageView moinsButton;

    /**
     * Starts at 1; the minus button never lowers it below 1, and the plus button has no upper
     * bound.
     */
    private int quantite = 1;
    /**
     * Stored as year-month-day with a 1-based month and no zero padding; for example, picker month
     * 2 and day 5 end in "-3-5".
     */
    private String date;
    /**
     * Built by showTimePicker without padding, so 9:05 becomes "9h5min".
     */
    private String heure;
    private String lieuxLivraison;
    private String clientNom;
    private String clientPhone;
    private Produit produit;

    private RecyclerView recyclerCouleur;
    private RecyclerView recyclerTaille;
    private String couleurChoisie;
    /**
     * Label of the last selected color chip; it is cleared when another color is chosen.
     */
    private TextView couleurSelectionneeView;

    /**
     * Must run before every other setup step, because the later steps use these fields, and the
     * two lists must exist before setupRecyclers fills them.
     */
    private void initViews() {
        this.lieuxLivraisonField = findViewById(R.id.et_lieuxLivraison);
        this.clientField = findViewById(R.id.et_client);
        this.phoneField = findViewById(R.id.et_phone);
        TextView produitView = findViewById(R.id.tv_produit);
        this.plusButton = findViewById(R.id.iv_plus);
        this.moinsButton = findViewById(R.id.iv_mois);
        this.quantiteView = findViewById(R.id.tv_quantite);
        this.dateLivraisonView = findViewById(R.id.tv_dateLivraison);
        this.enregistrerCard = findViewById(R.id.cv_enregistrer);
        this.productImage = findViewById(R.id.iv_image);
        this.productNameView = findViewById(R.id.tv_text1);
        this.commissionView = findViewById(R.id.tv_text2);
        this.localisationView = findViewById(R.id.tv_localisation);

        recyclerCouleur = findViewById(R.id.recycler_couleur);
        recyclerTaille = findViewById(R.id.recycler_taille);

        //Autres trucs
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        couleurs = new ArrayList<>();
        tailles = new ArrayList<>();
    }

    /**
     * Builds the order map and writes it under the user's country at Commande/Collection/<id>; set
     * replaces any document already stored with that id. The image falls back to the thumb when
     * thumb0 is null. Size, color and location are left out of the map, rather than stored as
     * null, when they were not chosen.
     */
    private void envoyerCommande(String idCommande) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", idCommande);
        map.put("image", produit.getThumb0() != null ? produit.getThumb0() : produit.getThumb());
        map.put("nom", produit.getNom());
        map.put("prix", produit.getPrix());
        map.put("quantite", quantite);
        map.put("commission", produit.getCommission());
        map.put("client", clientNom);
        map.put("client_number", clientPhone);
        // Requires a signed-in user, since getUid is called directly on getCurrentUser().
        map.put("uid", auth.getCurrentUser().getUid());
        // The commercial and code fields are written only when the current user has a code.
        if (Session.currentUser.getCode() != null) {
            map.put("commercial", Session.currentUser.getNom());
            map.put("commercial_number", Session.currentUser.getPhone());
            map.put("commercial_id", auth.getCurrentUser().getUid());
            map.put("nomCode", Session.currentUser.getNomCode());
            map.put("code", Session.currentUser.getCode());
            map.put("codeId", Session.currentUser.getCodeId());
            map.put("codePhone", Session.currentUser.getCodePhone());
            map.put("payement", Session.currentUser.getPayement());
            map.put("payement_number", Session.currentUser.getPayement_number());
        }
        map.put("date", date);
        map.put("heure", heure);
        map.put("lieux", lieuxLivraison);
        map.put("parent", null);
        if (tailleChoisie != null)
            map.put("taille", tailleChoisie);
        if (couleurChoisie != null)
            map.put("couleur", couleurChoisie);
        if (geoLocalisation != null)
            map.put("localisation", geoLocalisation);

        // Resolved by the Firestore server at write time, not from the device clock.
        map.put("timestamp", FieldValue.serverTimestamp());
        Task<Void> task = firestore.collection(Session.currentUser.getPays())
                .document("Commande")
                .collection("Collection")
                .document(idCommande)
                .set(map);
        // On success, sends the push notification and dismisses the dialog. It then finishes the
        // detail activity through its static instance, when there is one, and finishes this screen
        // too, which closes both.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AppUtils.sendPushNotification("admin@markethub.example", "Commande", "Administrateur", idCommande, "Market Hub", "Nouvelle commande");
                progressDialog.dismiss();
                Toast.makeText(MainProduitCommande.this, "Commande envoyée...", Toast.LENGTH_SHORT).show();
                Activity detailActivity = MainProduitDetail.instance;
                if (detailActivity != null)
                    detailActivity.finish();
                finish();
            }
        });
        // On failure the screen stays open with all fields intact, so the user can press save
        // again.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                Toast.makeText(MainProduitCommande.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a color name to a card background. Names not listed leave the card's current color
     * unchanged, and "Cafe" uses the app's primary color.
     */
    private void setCouleurBackground(CardView cardView, String couleur) {
        switch (couleur) {
            case "Orange":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myOrange));
                break;
            case "Rouge":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRed));
                break;
            case "Vert":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myGreen));
                break;
            case "Bleu":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myBlue));
                break;
            case "Violet":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myViolet));
                break;
            case "Rose":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myRose));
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
            case "Jaune":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.myYellow));
                break;
            case "Cafe":
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    /**
     * Uses the same thumbnail fallback as the order. The commission is truncated through intValue
     * before formatting, so 1500.75 is shown as 1500.
     */
    private void afficherProduit() {
        Glide.with(getApplicationContext()).load(produit.getThumb0()!=null ? produit.getThumb0():produit.getThumb()).into(productImage);
        this.productNameView.setText(produit.getNom());
        long commission = produit.getCommission().intValue();
        this.commissionView.setText(Helpers.priceFormatter.format(commission));
    }

    private void setListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity floor is 1; a tap at 1 changes nothing.
                if (quantite > 1) {
                    quantite--;
                    quantiteView.setText(quantite + "");
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantite++;
                quantiteView.setText(quantite + "");
            }
        });

        // Only the date picker is opened here; onDateSet chains to the time picker.
        this.dateLivraisonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        this.enregistrerCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text fields are read only at click time, so edits made after a failed check
                // are picked up on the next tap.
                lieuxLivraison = lieuxLivraisonField.getText().toString();
                clientPhone = phoneField.getText().toString();
                clientNom = clientField.getText().toString();
                String toastMsg = "";
                // Les erreurs de saisie s'affichent longtemps, celles de sélection brièvement
                Context toastContext = getApplicationContext();
                int toastDuration = Toast.LENGTH_LONG;
                // The checks run in order and the first failing one sets the message. Input errors
                // use the application context with a long toast, while missing color or size
                // choices use the activity with a short toast.
                if (quantite == 0) {
                    toastMsg = "La quantite dois ètre supérieur à 0...";
                } else {
                    if (date == null || heure == null) {
                        toastMsg = "Veuillez selectionner la date et l'heure de livraison...";
                    } else if (TextUtils.isEmpty(clientNom)) {
                        toastMsg = "Veuillez renseigner le nom du client";
                    } else if (TextUtils.isEmpty(clientPhone)) {
                        toastMsg = "Veuillez renseigner votre numéro du client...";
                    } else if (TextUtils.isEmpty(lieuxLivraison)) {
                        toastMsg = "Veuillez renseigner le lieux de livraison";
                    } else if (produit.getCouleur() != null && !produit.getCouleur().isEmpty() && couleurChoisie == null) {
                        toastMsg = "Veuillez selectionner une couleur...";
                        toastContext = MainProduitCommande.this;
                        toastDuration = Toast.LENGTH_SHORT;
                    } else if (produit.getTaille() != null && !produit.getTaille().isEmpty() && tailleChoisie == null) {
                        toastMsg = "Veuillez selectionner une taille ou numéro...";
                        toastContext = MainProduitCommande.this;
                        toastDuration = Toast.LENGTH_SHORT;
                    }
                }
                if (!TextUtils.isEmpty(toastMsg)) {
                    Toast.makeText(toastContext, toastMsg, toastDuration).show();
                } else {
                    // The dialog is shown before the write starts and stays up until a success or
                    // failure callback dismisses it.
                    progressDialog = Helpers.uiHelper.progressDialog(MainProduitCommande.this, "Envoi en cours...");
                    progressDialog.show();
                    // document() with no argument generates a random id on the client without
                    // writing anything. That id becomes both the document key and the "id" field.
                    String idCommande = firestore.collection(Session.currentUser.getPays())
                            .document("Commande")
                            .collection("List")
                            .document()
                            .getId();
                    envoyerCommande(idCommande);
                }

            }
        });
    }

    /**
     * Opens on today's date, and this activity is the listener.
     */
    private void showDatePicker() {
        new DatePickerDialog(this, this, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A 24-hour dialog that starts at 12:00. Its callback sets heure and shows the formatted date
     * beside it.
     */
    private void showTimePicker() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                heure = hourOfDay + "h" + minute + "min";
                // date is already set here, because only onDateSet opens this dialog, and it
                // stores date first.
                dateLivraisonView.setText(Helpers.dateFormatter.formatDate(date) + ": " + heure);
            }
        }, 12, 0, true).show();
    }

    /**
     * A list and adapter are built only for a non-empty color or size list, so an empty attribute
     * leaves its RecyclerView without an adapter.
     */
    private void setupRecyclers() {
        if (produit.getCouleur() != null && !produit.getCouleur().isEmpty()) {
            couleurs.addAll(produit.getCouleur());
            couleurAdapter = new ProduitDetailAdapter(getApplicationContext(), couleurs) {
                @Override
                public void onBindViewHolder(ProduitDetailViewHolder holder, int position) {
                    // A color chip shows only its background until it is selected; the name text
                    // appears on the selected chip alone.
                    String couleur = couleurs.get(position);
                    setCouleurBackground(holder.cardView, couleur);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the color already chosen does nothing. Tapping another color
                            // writes its name in white on that chip, or in grey for "Blanche" so
                            // it stays readable, and blanks the previous chip's label.
                            if (couleurChoisie == null || (couleurChoisie != null && !couleurChoisie.equals(couleur))) {
                                couleurChoisie = couleur;
                                holder.textView.setText(couleurChoisie);
                                holder.textView.setTextColor(getResources().getColor(R.color.myWhite));
                                if (couleur.equals("Blanche"))
                                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                                if (couleurSelectionneeView != null) {
                                    couleurSelectionneeView.setText("");
                                    couleurSelectionneeView.setTextColor(getResources().getColor(R.color.myWhite));
                                }
                                couleurSelectionneeView = holder.textView;
                            }
                        }
                    });
                }
            };
            recyclerCouleur.setHasFixedSize(false);
            recyclerCouleur.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerCouleur.setAdapter(couleurAdapter);
        }
        if (produit.getTaille() != null && !produit.getTaille().isEmpty()) {
            tailles.addAll(produit.getTaille());
            tailleAdapter = new ProduitDetailAdapter(getApplicationContext(), tailles) {
                @Override
                public void onBindViewHolder(ProduitDetailViewHolder holder, int position) {
                    // Size chips always show their text in grey on the card's default background
                    // until they are selected.
                    String taille = tailles.get(position);
                    holder.textView.setText(taille);
                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the current size does nothing. Tapping another size
                            // highlights the new chip with the primary color and returns the old
                            // chip to grey text on white.
                            if (tailleChoisie == null || (tailleChoisie != null && !tailleChoisie.equals(taille))) {
                                tailleChoisie = taille;
                                holder.textView.setTextColor(getResources().getColor(R.color.myWhite));
                                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

                                if (tailleSelectionneeCard != null) {
                                    tailleSelectionneeView.setTextColor(getResources().getColor(R.color.grey));
                                    tailleSelectionneeCard.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                                }

                                tailleSelectionneeCard = holder.cardView;
                                tailleSelectionneeView = holder.textView;
                            }
                        }
                    });
                }
            };
            recyclerTaille.setHasFixedSize(false);
            recyclerTaille.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerTaille.setAdapter(tailleAdapter);
        }
        // The detail section is shown when at least one of the two lists is non-empty.
        if ((produit.getCouleur() != null && !produit.getCouleur().isEmpty()) || (produit.getTaille() != null && !produit.getTaille().isEmpty()))
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the "online_user" preferences. If either key is missing, the location is cleared and
     * the label asks for the client's location instead.
     */
    private void chargerLocalisation() {
        SharedPreferences sharedPreferences = getSharedPreferences("online_user", MODE_PRIVATE);
        String geo = sharedPreferences.getString("geo", null);
        String geoNom = sharedPreferences.getString("geoNom", null);
        if (geo != null && geoNom != null) {
            geoLocalisation = geo;
            localisationView.setText(geo);
        } else {
            geoLocalisation = null;
            localisationView.setText("Envoyer la localisation du client");
        }
    }

    /**
     * The "produit" extra must be present, because afficherProduit, setupRecyclers and the save
     * check all dereference produit.
     */
    private void chargerProduit() {
        produit = (Produit) getIntent().getSerializableExtra("produit");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 21 with RESULT_OK reloads the location from preferences; other results
        // leave it as it was.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK)
                chargerLocalisation();
        }
    }

    /**
     * The order matters: initViews creates the views and lists, chargerProduit must run before
     * afficherProduit and setupRecyclers, and the listeners need the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_commande);
        initViews();
        AppUtils.loadUser(this);
        chargerProduit();
        afficherProduit();
        chargerLocalisation();

        setListeners();

        setupRecyclers();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Maps the picker's 0-based month to a French name, and any value outside 0 to 11 gives an
        // empty string.
        String moisDate = month == 0 ? "Janvier" : month == 1 ? "Février" : month == 2 ? "Mars" : month == 3 ? "Avril" : month == 4 ? "Mai" : month == 5 ? "Juin" : month == 6 ? "Juillet" : month == 7 ? "Août" : month == 8 ? "Septembre" : month == 9 ? "Octobre" : month == 10 ? "Novembre" : month == 11 ? "Decembre" : "";
        date = (year + "-" + (month + 1) + "-" + dayOfMonth);
        String formattedDate = dayOfMonth + " " + moisDate + " " + year;
        // If the time dialog is dismissed, heure keeps its previous value, which is null on the
        // first pass, so the save check rejects it.
        showTimePicker();
    }
}
