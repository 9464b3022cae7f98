/*
 * Lists the members whose codeId is the signed-in user's uid, with search by name or phone and a
 * broadcast message to all of them. loadUsers picks one of three Firestore queries from searchMode
 * and feeds it to a paging adapter. It also replaces the emptiness listener, which shows or hides
 * the empty view. The search button sets searchMode and searchQuery before calling loadUsers. The
 * message dialog shows a progress dialog and calls sendMessageToAll, which writes one notification
 * document per member. It updates or dismisses that progress dialog as the writes finish.
 */
package com.alrorio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.alrorio.holder.PersonnelViewHolder;
import com.alrorio.model.Personnel;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import common.helper.Helpers;

import java.util.HashMap;

public class MainEquipeMembre extends Fragment {

    private View rootView;
    /**
     * Tri-state flag read only by loadUsers; it starts false, so the first load lists all members.
     */
    private Boolean searchMode = false;
    private ImageView searchButton;
    private EditText searchField;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    private FirebaseFirestore firestore;
    private String searchQuery;
    /**
     * Set when a row's select button is tapped, holding that row's member.
     */
    private Personnel selectedUser;
    private AlertDialog progressDialog;
    /**
     * Reset for each broadcast and increased once per successful notification write; it is
     * compared with the member count to detect completion.
     */
    private int sentCount;
    private ListenerRegistration emptyListener;

    public MainEquipeMembre() {
    }

    /**
     * Shows the empty view when the query has no match and hides it otherwise. The previous
     * search's listener is removed first, and the last one when the view is destroyed.
     */
    private void attachEmptyListener(Query query) {
        if (emptyListener != null) {
            emptyListener.remove();
        }
        // Only emptiness matters, so one document is enough; the registration is kept so the next
        // search or onDestroyView can remove it.
        emptyListener = query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                if (documentSnapshots != null && documentSnapshots.isEmpty()) {
                    rootView.findViewById(R.id.llay_empty)
                            .setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.llay_empty)
                            .setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.progress_bar_bottom)
                        .setVisibility(View.GONE);
            }
        });
    }

    private void loadUsers() {
        Query query;

        // true: search by name, null: search by phone number, false: list all members
        if (searchMode != null && searchMode) {
            // The range from searchQuery to searchQuery followed by U+F8FF, a code point above
            // most text characters, matches the names that start with searchQuery.
            query = firestore
                    .collection(Session.currentUser.getPays())
                    .document("Users")
                    .collection("Collection")
                    .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                    .orderBy("nom")
                    .startAt(searchQuery)
                    .endAt(searchQuery + '\uf8ff');
        } else if (searchMode == null) {
            // The same prefix range is applied to the phone field when the input parsed as a
            // number.
            query = firestore
                    .collection(Session.currentUser.getPays())
                    .document("Users")
                    .collection("Collection")
                    .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                    .orderBy("phone")
                    .startAt(searchQuery)
                    .endAt(searchQuery + '\uf8ff');
        } else {
            query = firestore
                    .collection(Session.currentUser.getPays())
                    .document("Users")
                    .collection("Collection")
                    .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                    .orderBy("nom");
        }

        // Replaces any earlier listener, so the empty view always tracks the query now being
        // shown.
        attachEmptyListener(query);

        // Firestore documents are fetched in pages of 20, starting with a first load of 20.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(20)
                .setInitialLoadSizeHint(20)
                .build();

        FirestorePagingOptions<Personnel> options = new FirestorePagingOptions.Builder<Personnel>()
                .setQuery(query, config, Personnel.class)
                .build();

        FirestorePagingAdapter<Personnel, PersonnelViewHolder> adapter = new FirestorePagingAdapter<Personnel, PersonnelViewHolder>(options) {
            @Override
            public PersonnelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MainEquipeMembre.this.requireContext())
                        .inflate(R.layout.ligne_personnel, parent, false);

                return new PersonnelViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(PersonnelViewHolder holder, int position, final Personnel model) {
                holder.nameText.setText(model.getNom());
                holder.phoneText.setText(model.getPhone());

                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only records the chosen member; the list and other views are left
                        // unchanged.
                        selectedUser = model;
                    }
                });
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        adapter.startListening();
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycler_users);

        searchField = rootView.findViewById(R.id.et_search);
        searchButton = rootView.findViewById(R.id.iv_search);

        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Writes the same message to each member's own notification collection, under one shared
     * document id.
     */
    private void sendMessageToAll(String content) {
        // A new document reference is created only to get a fresh random id; nothing is written to
        // that Users path.
        final String id = firestore
                .collection(Session.currentUser.getPays())
                .document("Users")
                .collection("Collection")
                .document()
                .getId();

        final HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("message", "Message de votre chef d'équipe:\n\n" + content);
        map.put("read", false);
        map.put("date", Helpers.dateFormatter.currentDate());
        map.put("heure", Helpers.dateFormatter.currentTime());
        // date and heure come from the device clock, while timestamp is filled in by the server
        // when the write is applied.
        map.put("timestamp", FieldValue.serverTimestamp());

        firestore
                .collection(Session.currentUser.getPays())
                .document("Users")
                .collection("Collection")
                .whereEqualTo("codeId", auth.getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(final Task<QuerySnapshot> task) {
                        // If the query fails or returns no members, no write runs, so the
                        // "Envoi en cours..." dialog is dismissed here.
                        if (!task.isSuccessful() || task.getResult().isEmpty()) {
                            progressDialog.dismiss();
                        }
                        if (task.isSuccessful()) {
                            sentCount = 0;
                            // Each member's uid field names their notification collection, and the
                            // same map and id are written for every member.
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                firestore
                                        .collection(Session.currentUser.getPays())
                                        .document("Notification")
                                        .collection(snapshot.getString("uid"))
                                        .document(id)
                                        .set(map)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> writeTask) {
                                                if (writeTask.isSuccessful()) {
                                                    sentCount++;
                                                    // For three members, the dialog is replaced after
                                                    // the first and second successful writes to show 1/3
                                                    // and then 2/3. After the third, it is dismissed and
                                                    // the success toast appears. A failed write does not
                                                    // increase the count.
                                                    if (sentCount == task.getResult().size()) {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(requireContext(),
                                                                "Opération réussi...",
                                                                Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // The old dialog is dismissed before a new one is
                                                        // created, so only one progress dialog is on screen
                                                        // at a time.
                                                        progressDialog.dismiss();
                                                        progressDialog = Helpers.uiHelper.progressDialog(requireContext(), "Status des méssage " + sentCount + "/" + task.getResult().size());
                                                        progressDialog.show();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    private void setupListeners() {

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is kept in searchQuery because loadUsers reads it from the
                // field, not from an argument.
                searchQuery = searchField.getText()
                        .toString().trim();

                if (TextUtils.isEmpty(searchQuery)) {
                    Toast.makeText(requireContext(),
                            "Le champ de recherche est vide...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Input that parses as a long, such as a full phone number, selects phone
                    // search. Anything else selects name search.
                    try {
                        // Input that is numeric but outside the long range, such as twenty digits,
                        // throws and falls back to name search.
                        Long.parseLong(searchQuery);
                        searchMode = null;
                        loadUsers();
                    } catch (Exception e) {
                        searchMode = true;
                        loadUsers();
                    }
                }
            }
        });

        rootView.findViewById(R.id.iv_message)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessageDialog();
                    }
                });
    }

    /**
     * Builds the compose dialog; empty input shows a toast and keeps the dialog open.
     */
    private void showMessageDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_message,
                null);

        TextView btnSend;
        btnSend = view.findViewById(R.id.tv_envoyer);

        final EditText messageView = view.findViewById(R.id.et_message);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageView.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(requireContext(),
                            "Veuillez entrer le message",
                            Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();

                    // Shown before sendMessageToAll starts, which is responsible for dismissing or
                    // replacing it.
                    progressDialog = Helpers.uiHelper.progressDialog(requireContext(), "Envoi en cours...");
                    progressDialog.show();

                    sendMessageToAll(message);
                }
            }
        });

        // Stops an outside touch from closing the dialog and losing the typed message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_user, container, false);

        AppUtils.loadUser(requireContext());
        bindViews();
        setupListeners();
        loadUsers();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadUsers runs in every onCreateView and sets emptyListener, so the listener exists by
        // the time the view is destroyed.
        emptyListener.remove();
    }
}
