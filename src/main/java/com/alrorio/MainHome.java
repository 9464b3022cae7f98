/*
 * Home tab showing a slider banner, a paged product grid, a live promo grid, and tiles that open
 * category, product and order screens. onCreateView sets up views and Firestore, then starts the
 * slider fetch, the first product page and the promo listener, all under the collection named by
 * Session.currentUser.getPays(). Product pages are fetched by hand using the cursor lastDocument
 * and appended to the shared produits list behind ProduitAdapter. Promos use a
 * FirestoreRecyclerAdapter started here and stopped in onDestroyView. The one-off fetch callbacks
 * check isAdded so late results are dropped; the category picker dialog is backed by the nested
 * CategoryPickerAdapter, which points back at this fragment.
 */
package com.alrorio;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.adapter.CategorieSideAdapter.CategorieViewHolder;
import com.alrorio.adapter.ProduitAdapter;
import com.alrorio.adapter.SliderAdapter;
import com.alrorio.adapter.ProduitAdapter.ProduitViewHolder;
import com.alrorio.model.Categorie;
import com.alrorio.model.Produit;
import com.alrorio.model.SliderItem;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.util.ArrayList;

public class MainHome extends Fragment {

    private CardSliderViewPager sliderPager;
    private RecyclerView produitRecycler, promoRecycler;
    private FirebaseFirestore firestore;
    private FirebaseUser user;
    private ArrayList<Produit> produits;
    private String image1Url, image2Url, image1Link, image2Link;
    private ProduitAdapter produitAdapter;
    private FirestoreRecyclerAdapter<Produit, ProduitViewHolder> promoAdapter;
    /**
     * Cursor holding the last document of the latest full page; stays null until a full page
     * arrives, and null also marks that the first page has not been shown yet.
     */
    private DocumentSnapshot lastDocument;
    /**
     * A page returning exactly this many documents is taken to mean more may follow.
     */
    private int pageSize = 16; // Nombre d'articles par page
    private View rootView;
    /**
     * Loading row of the currently open category dialog; reassigned on each showCategories and
     * hidden by CategoryPickerAdapter once a row binds.
     */
    LinearLayout categoryLayout;

    private BottomNavigationView bottomNavigation;

    private ArrayList<SliderItem> sliderItems;


    private void loadMoreProduits() {
        // Newest products first; startAfter resumes just past the previous full page.
        Query query = firestore.collection(Session.currentUser.getPays()).document("Produit").collection("List")
                .orderBy("timestamp", Query.Direction.DESCENDING);

        if (lastDocument != null) {
            query = query.startAfter(lastDocument);
        }

        query.limit(pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // The fragment may be detached by the time the fetch ends, and rootView and
                // getContext would then no longer belong to a live screen.
                if (!isAdded()) return;
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        produits.add(document.toObject(Produit.class));
                    }
                    // lastDocument is only updated further down, so null here means this is the
                    // first page and the adapter does not exist yet; setupProduitList builds it
                    // over produits, which already holds the page.
                    if (lastDocument != null) {
                        produitAdapter.notifyDataSetChanged();
                    } else {
                        setupProduitList();
                    }

                    // With pageSize 16, a page of 16 moves the cursor to its 16th document and
                    // shows the more button; a page of 10 hides it. If the total is a multiple of
                    // 16, the last tap returns 0 documents and hides it then.
                    if (task.getResult().size() == pageSize) {
                        lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                        rootView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE); // Show "more" button
                    } else {
                        rootView.findViewById(R.id.iv_more).setVisibility(View.GONE); // Hide "more" button
                    }
                    rootView.findViewById(R.id.progress_bar_more).setVisibility(View.GONE); // Hide progress bar

                } else {
                    // lastDocument is unchanged on failure, so showing the button again lets the
                    // user retry the same page.
                    rootView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.progress_bar_more).setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupPromoList() {
        // Six products with the latest dealTime, kept live by the adapter rather than paged.
        Query query = firestore.collection(Session.currentUser.getPays()).document("Produit").collection("List")
                .orderBy("dealTime", Query.Direction.DESCENDING).limit(6);

        FirestoreRecyclerOptions.Builder<Produit> options = new FirestoreRecyclerOptions.Builder<>();
        options.setQuery(query, Produit.class);

        promoAdapter = new FirestoreRecyclerAdapter<Produit, ProduitViewHolder>(options.build()) {
            @Override
            protected void onBindViewHolder(ProduitViewHolder holder, int position, Produit produit) {

                // The shared bottom progress bar is also hidden whenever a promo row binds.
                rootView.findViewById(R.id.progress_bar_more).setVisibility(View.GONE); // Hide progress bar

                Glide.with(getContext()).load(produit.getThumb()).into(holder.imageView);
                holder.titleText.setText(produit.getNom());
                holder.labelText.setText("Commission du produit");
                // prix is narrowed to int and boxed to Long for the formatter.
                holder.priceText.setText(Helpers.priceFormatter.format(Long.valueOf(produit.getPrix().intValue())));
                // Same test as the commission button elsewhere: only users with a code see the
                // commission line.
                if (Session.currentUser.getCode() != null) {
                    holder.commissionText.setText("commission: " + Helpers.priceFormatter.format(Long.valueOf(produit.getCommission().intValue())));
                    holder.commissionText.setVisibility(View.VISIBLE);
                } else holder.commissionText.setVisibility(View.GONE);

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MainProduitDetail.class);
                        // The whole Produit goes into the intent, which needs Produit to be
                        // Serializable or Parcelable for this putExtra call.
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public ProduitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.ligne_produit, parent, false);
                return new ProduitViewHolder(view);
            }
        };

        // Two-column grid, as for the main product list.
        promoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        promoRecycler.setAdapter(promoAdapter);
        promoAdapter.startListening();
    }


    private void initViews() {
        sliderPager = rootView.findViewById(R.id.viewPager);
        produitRecycler = rootView.findViewById(R.id.recycler_produit);
        promoRecycler = rootView.findViewById(R.id.recycler_promo);
        ImageView categoryImage = rootView.findViewById(R.id.iv_image);
        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories();
            }
        });
        RecyclerView popularCategoryRecycler = rootView.findViewById(R.id.recycler_categorie_populaire);

        // The bottom navigation belongs to the host activity, not to rootView, so it is looked up
        // through getActivity.
        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);

        // Created once and shared by reference with ProduitAdapter; loadMoreProduits appends to
        // this same list.
        produits = new ArrayList<>();

        firestore = FirebaseFirestore.getInstance();

    }

    /**
     * The category picker: a dialog whose list CategoryPickerAdapter fills; categoryLayout is its
     * loading row.
     */
    private void showCategories() {
        View view = getLayoutInflater().inflate(R.layout.dialog_categorie, null);
        categoryLayout = view.findViewById(R.id.llay_chargement);
        Query query = firestore.collection(Session.currentUser.getPays()).document("Categorie").collection("List");

        // A fresh adapter, and so a fresh live query, is made each time the dialog opens.
        CategoryPickerAdapter adapter = new CategoryPickerAdapter(new FirestoreRecyclerOptions.Builder<Categorie>().setQuery(query, Categorie.class).build());
        // home and dialog are set before startListening because onCreateViewHolder and
        // onBindViewHolder read them.
        adapter.home = this;
        adapter.dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        // Stopping on dismiss ends the live query whether the dialog closes by a row tap or by
        // cancel.
        adapter.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.stopListening();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_categorie);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        adapter.dialog.show();
    }

    private void setupProduitList() {
        produitAdapter = new ProduitAdapter(getContext(), produits);
        produitRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        produitRecycler.setAdapter(produitAdapter);
    }

    /**
     * Tries the market: scheme first; if no app handles it, the ActivityNotFoundException falls
     * back to the web store page.
     */
    private void openAppStorePage() {
        final String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //make the image gone and make the progress visible
                rootView.findViewById(R.id.iv_more).setVisibility(View.GONE);
                // The button stays hidden until loadMoreProduits' callback decides, so a page
                // cannot be requested twice at once.
                rootView.findViewById(R.id.progress_bar_more).setVisibility(View.VISIBLE);
                loadMoreProduits();
            }
        });

        // These tiles open MainProduitCategorie with a fixed name and the same categorieId,
        // whereas the picker dialog passes only a name.
        rootView.findViewById(R.id.llay_categorie1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", "Vêtements");
                intent.putExtra("categorieId", "ink");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.llay_categorie2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", "Accessoire");
                intent.putExtra("categorieId", "ink");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.llay_categorie3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", "Informatique");
                intent.putExtra("categorieId", "ink");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.llay_categorie4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", "Enfants");
                intent.putExtra("categorieId", "ink");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.llay_categorie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host to the category tab: sets the action bar title, checks
                // bottom-navigation item 1 and replaces frame_main_menu with a new MainCategorie.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.getSupportActionBar().setTitle("Catégorie");
                Menu menu = bottomNavigation.getMenu();
                MenuItem menuItem = menu.getItem(1);
                menuItem.setChecked(true);

                MainCategorie fragment = new MainCategorie();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, fragment);
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.llay_categorie11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduit.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.llay_categorie22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same replace pattern for orders, but the bottom-navigation selection is left
                // unchanged.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.getSupportActionBar().setTitle("Commande");

                MainCommande fragment = new MainCommande();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, fragment);
                transaction.commit();
            }
        });

        rootView.findViewById(R.id.llay_categorie44).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", "Promotions");
                intent.putExtra("categorieId", "ink");
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.llay_categorie33).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the llay_categorie tile, except the action bar title is not changed.
                Menu menu = bottomNavigation.getMenu();
                MenuItem menuItem = menu.getItem(1);
                menuItem.setChecked(true);
                MainCategorie fragment = new MainCategorie();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, fragment);
                transaction.commit();
            }
        });
    }

    private void loadSliders() {
        // A new list on every call, so a reload never duplicates slides.
        sliderItems = new ArrayList<>();

        // A single document, <pays>/Slide/Image/Link, holds the five slide triples, two images
        // with links and appVersion.
        firestore.collection(Session.currentUser.getPays()).document("Slide").collection("Image").document("Link").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (!isAdded()) return;
                // Each slide takes its url, id and type fields; missing fields come through as
                // null, and the list always gets five items.
                sliderItems.add(new SliderItem(documentSnapshot.getString("slide1"), documentSnapshot.getString("slide1_id"), documentSnapshot.getString("slide1_type")));
                sliderItems.add(new SliderItem(documentSnapshot.getString("slide2"), documentSnapshot.getString("slide2_id"), documentSnapshot.getString("slide2_type")));
                sliderItems.add(new SliderItem(documentSnapshot.getString("slide3"), documentSnapshot.getString("slide3_id"), documentSnapshot.getString("slide3_type")));
                sliderItems.add(new SliderItem(documentSnapshot.getString("slide4"), documentSnapshot.getString("slide4_id"), documentSnapshot.getString("slide4_type")));
                sliderItems.add(new SliderItem(documentSnapshot.getString("slide5"), documentSnapshot.getString("slide5_id"), documentSnapshot.getString("slide5_type")));

                image1Url = documentSnapshot.getString("image1");
                image2Url = documentSnapshot.getString("image2");
                image1Link = documentSnapshot.getString("image1Link");
                image2Link = documentSnapshot.getString("image2Link");
                // When the stored appVersion exceeds 16, a toast is shown, the store page is
                // opened and the host activity is finished.
                Long appVersion = documentSnapshot.getLong("appVersion");

                //check if app version is okay
                if (appVersion != null && appVersion > 16) {
                    Toast.makeText(getContext(), "Nnouvelle version disponible sur le play Store", Toast.LENGTH_LONG).show();
                    openAppStorePage();
                    getActivity().finish();
                }

                //setup slider
                SliderAdapter sliderAdapter = new SliderAdapter(getContext(), sliderItems);
                sliderPager.setAdapter(sliderAdapter);
                sliderPager.setAutoSlideTime(7);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set first, since every lookup in initViews and the loaders goes through
        // it.
        rootView = inflater.inflate(R.layout.main_home, container, false);

        // Must precede the loaders below, which use firestore, produits and the recycler views set
        // here.
        initViews();

        user = FirebaseAuth.getInstance().getCurrentUser();
        loadSliders();

        loadMoreProduits();
        setupPromoList();
        setupClickListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // promoAdapter is always created in onCreateView, so it can be stopped here without a null
        // check; the picker adapter stops itself when its dialog is dismissed.
        promoAdapter.stopListening();
    }

    /**
     * Static nested class with no hidden link to the fragment; the fragment and its dialog are
     * passed in through home and dialog.
     */
    static class CategoryPickerAdapter extends FirestoreRecyclerAdapter<Categorie, CategorieViewHolder> {
        AlertDialog dialog;
        MainHome home;

        @Override
        protected void onBindViewHolder(CategorieViewHolder holder, int position, final Categorie categorie) {

            holder.nameText.setText(categorie.getNom());
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing fires the dismiss listener, which stops this adapter before the
                    // category screen starts.
                    dialog.dismiss();
                    Intent intent = new Intent(home.getContext(), MainProduitCategorie.class);
                    intent.putExtra("categorie", categorie.getNom());
                    home.startActivity(intent);
                }
            });

            // The first row to bind hides the loading row; if the category list is empty no row
            // binds and it stays visible.
            home.categoryLayout.setVisibility(View.GONE);
        }

        @Override
        public CategorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = home.getLayoutInflater().inflate(R.layout.ligne_categorie_main, parent, false);
            return new CategorieViewHolder(view);
        }

        protected CategoryPickerAdapter(FirestoreRecyclerOptions<Categorie> options) {
            super(options);
        }
    }
}
