/*
 * Shows the signed-in user's top-level orders from Firestore in a live list, and opens a bottom
 * sheet listing the sub-orders of any basket row that is tapped. loadOrders builds the query on
 * the user's country collection and feeds it to a FirestoreRecyclerAdapter. It also attaches a
 * one-document listener that decides whether the empty view is shown. Each row is bound as either
 * a single item or a basket, chosen by whether the order has a name. Basket rows call
 * showDetailSheet, which creates the sheet and then loadSubOrders, whose adapter stops when the
 * sheet is dismissed. onDestroyView stops the main adapter and removes the emptiness listener.
 */
package com.alrorio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.holder.CommandeViewHolder;
import com.alrorio.model.Commande;
import com.alrorio.util.Session;

import common.helper.Helpers;

public class MainEquipeCommande extends Fragment implements DatePickerDialog.OnDateSetListener {

    private View rootView;
    /**
     * Set by onDateSet as year-month-day with a 1-based month, then read by showTimePicker to
     * build the label.
     */
    private String selectedDate;
    private String selectedTime;
    private TextView timeLabel;

    /**
     * Replaced by a new sheet on every basket tap; loadSubOrders reads this field and
     * detailRecyclerView, so both must be assigned before it runs.
     */
    private BottomSheetDialog detailSheet;
    private RecyclerView detailRecyclerView;
    private RecyclerView recyclerView;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    /**
     * Both are assigned only inside loadOrders, so they stay null when no user is signed in at
     * onCreateView.
     */
    private ListenerRegistration emptyListener;
    private FirestoreRecyclerAdapter<Commande, CommandeViewHolder> ordersAdapter;

    public MainEquipeCommande() {
    }

    /**
     * Builds a fresh sheet for each tap and shows it only after the sub-order adapter is attached,
     * so the list starts filling as the sheet appears.
     */
    private void showDetailSheet(final Commande commande) {
        detailSheet = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme);
        detailSheet.setContentView(R.layout.sheet_commande_multi);

        // These lookups must come before loadSubOrders, which attaches its adapter to
        // detailRecyclerView and its dismiss listener to detailSheet.
        detailRecyclerView = detailSheet.findViewById(R.id.recyclerViewMulti);
        TextView totalAmount = detailSheet.findViewById(R.id.tv_total);
        detailSheet.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailSheet.dismiss();
            }
        });

        loadSubOrders(commande);

        detailSheet.show();
    }

    /**
     * Used for orders without a name, which are treated as baskets: the title shows the client,
     * the subtitle shows the delivery date, and a tap opens the sub-order sheet.
     */
    private void bindDeliveryOrder(CommandeViewHolder holder, final Commande commande) {
        holder.titleText.setText("Panier: " + commande.getClient());
        holder.subtitleText.setText("Livraison le " + Helpers.dateFormatter.formatDate(commande.getDate()));

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailSheet(commande);
            }
        });
    }

    /**
     * Used for named orders, both in the main list and in the sub-order sheet. The commission
     * figure is computed in integer arithmetic as commission / 10 * quantity, so the division
     * drops any remainder before the multiplication: commission 255 and quantity 3 give 25 * 3 =
     * 75.
     */
    private void bindOrderDetails(CommandeViewHolder holder, final Commande commande) {
        holder.titleText.setText(commande.getNom());
        holder.subtitleText.setText("Commercial: " + commande.getCommercial() + "\n" + "Commission: " + Helpers.priceFormatter.format(
                Long.valueOf(commande.getCommission().intValue() / 10 * commande.getQuantite().intValue()))
        );
        // Two lines make room for the commercial and commission parts, which are split by the
        // newline above.
        holder.subtitleText.setLines(2);
        // The icon and info views are hidden here; loadOrders makes them visible again for basket
        // rows, because holders are reused across both kinds of row.
        holder.infoView.setVisibility(View.GONE);
        holder.iconImage.setVisibility(View.GONE);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void setupPlaceholder() {
    }

    /**
     * Opens at 12:00 in 24-hour mode. The chosen time is stored without zero padding, so 9:05
     * becomes "9h5min", and it is appended to the formatted selectedDate in timeLabel.
     */
    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(requireContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int min) {
                selectedTime = hours + "h" + min + "min";
                String dateLabel = Helpers.dateFormatter.formatDate(selectedDate)
                        + ": " + selectedTime;
                timeLabel.setText(dateLabel);
            }
        }, 12, 0, true);

        dialog.show();
    }

    /**
     * Watches at most one document, which is enough to tell whether the query has any match. The
     * registration is kept so onDestroyView can remove it.
     */
    private void attachEmptyListener(Query query) {
        emptyListener = query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // The snapshot is null when the listener reports an error; in that case the empty
                // view is left as it is, but the progress bar below is still hidden.
                if (documentSnapshots != null && documentSnapshots.isEmpty()) {
                    rootView.findViewById(R.id.llay_empty)
                            .setVisibility(View.VISIBLE);
                }
                // The spinner is hidden on every event, whether or not results exist. This
                // listener never hides the empty view again; that happens when onBindViewHolder
                // binds a row.
                rootView.findViewById(R.id.progress_bar_bottom)
                        .setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the team's top-level orders.
     */
    private void loadOrders() {
        // Top-level orders are those whose parent field is null, limited to the ones whose codeId
        // equals the signed-in user's uid.
        Query query = firestore
                .collection(Session.currentUser.getPays())
                .document("Commande")
                .collection("Collection")
                .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                .whereEqualTo("parent", null);

        // The emptiness listener uses the same query, so its result matches what the adapter will
        // show.
        attachEmptyListener(query);

        FirestoreRecyclerOptions<Commande> options = new FirestoreRecyclerOptions.Builder<Commande>()
                .setQuery(query, Commande.class)
                .build();

        FirestoreRecyclerAdapter<Commande, CommandeViewHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder holder, int position, Commande model) {
                // A non-null name marks a single item row; a null name marks a basket whose items
                // are the orders pointing to it through parent.
                if (model.getNom() != null) {
                    bindOrderDetails(holder, model);
                } else {
                    // These views are restored because bindOrderDetails hides them, and a recycled
                    // holder may have last shown a named order.
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageResource(R.drawable.shopping_bag_order2);
                    bindDeliveryOrder(holder, model);
                }

                // Binding a row proves the list is not empty, so the spinner and the empty view
                // are both hidden here.
                rootView.findViewById(R.id.progress_bar_bottom)
                        .setVisibility(View.GONE);

                rootView.findViewById(R.id.llay_empty)
                        .setVisibility(View.GONE);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);

                return new CommandeViewHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        // The adapter only receives data after startListening. It is stored so onDestroyView can
        // stop it when the view goes away.
        adapter.startListening();
        ordersAdapter = adapter;
    }

    /**
     * Lists every order whose parent equals the tapped basket's id, each bound with
     * bindOrderDetails.
     */
    private void loadSubOrders(Commande commande) {
        Query query = firestore
                .collection(Session.currentUser.getPays())
                .document("Commande")
                .collection("Collection")
                .whereEqualTo("parent", commande.getId());

        FirestoreRecyclerOptions<Commande> options = new FirestoreRecyclerOptions.Builder<Commande>()
                .setQuery(query, Commande.class)
                .build();

        FirestoreRecyclerAdapter<Commande, CommandeViewHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder holder, int position, Commande model) {
                bindOrderDetails(holder, model);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);

                return new CommandeViewHolder(view);
            }
        };

        detailRecyclerView.setHasFixedSize(false);
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        detailRecyclerView.setAdapter(adapter);

        adapter.startListening();
        // The sub-order adapter lives as long as the sheet: it starts listening above and stops
        // only when the sheet is dismissed.
        detailSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.stopListening();
            }
        });
    }

    /**
     * The Firebase instances are fetched here, so they must exist before onCreateView checks the
     * current user and loads orders.
     */
    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_commande, container, false);

        bindViews();
        setupPlaceholder();

        // With no signed-in user, the query is never built, and the empty view is shown in place
        // of the list.
        if (auth.getCurrentUser() != null) {
            loadOrders();
        } else {
            rootView.findViewById(R.id.llay_empty)
                    .setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.progress_bar_bottom)
                    .setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing was started when no user was signed in.
        if (ordersAdapter != null) {
            ordersAdapter.stopListening();
            // ordersAdapter is assigned after attachEmptyListener has set emptyListener, so a
            // non-null adapter means the listener exists as well.
            emptyListener.remove();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, so index 0 maps to the first name and any value
        // outside 0 to 11 gives an empty string.
        String monthName = month==0? "Janvier": month==1? "Février": month==2? "Mars": month==3? "Avril": month==4? "Mai": month==5? "Juin": month==6? "Juillet": month==7? "Août": month==8? "Septembre": month==9? "Octobre": month==10? "Novembre": month==11? "Decembre": "";
        // The month is shifted to 1-based here, so month index 0 is stored as "1".
        selectedDate = year + "-" + (month + 1) + "-" + day;
        String dateLabel = day + " " + monthName + " " + year;

        // Picking a date leads straight to the time picker, which combines the stored date with
        // the chosen time.
        showTimePicker();
    }
}
