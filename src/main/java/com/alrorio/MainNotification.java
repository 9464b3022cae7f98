package com.alrorio;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import common.helper.Helpers;
import com.alrorio.holder.NotificationViewHolder;
import com.alrorio.model.NotificationModel;
import com.alrorio.util.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the ten newest notifications of the signed-in user under their country, updated live by
 * FirestoreRecyclerAdapter.
 */
public class MainNotification extends AppCompatActivity {
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FirestoreRecyclerAdapter<NotificationModel, NotificationViewHolder> adapter;

    private void loadNotifications() {
        //begin to load message
        Query query = firestore.collection(Session.currentUser.getPays()).document("Notification")
                .collection(auth.getCurrentUser().getUid())
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(10);
        FirestoreRecyclerOptions<NotificationModel> options = new FirestoreRecyclerOptions.Builder<NotificationModel>()
                .setQuery(query, NotificationModel.class).build();

        adapter = new FirestoreRecyclerAdapter<NotificationModel, NotificationViewHolder>(options) {

            @Override
            protected void onBindViewHolder(@NonNull NotificationViewHolder holder, int position, @NonNull NotificationModel model) {
                holder.messageText.setText(model.getMessage());
                holder.dateText.setText("Recu le " + Helpers.dateFormatter.formatDate(model.getDate()) + ": " + model.getHeure());
                // With descending timestamps, position 0 is the newest. Marking it read also
                // clears the badge in MainMenu, which watches only that one; older entries keep
                // their flag. This runs on every rebind of row 0, and setting read to true again
                // leaves it unchanged.
                if (position == 0) {// newest notification
                    markAsRead(model.getId());
                }
            }

            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_notification, parent, false);
                return new NotificationViewHolder(view);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        layoutManager = new LinearLayoutManager(this);
    }

    /**
     * Sets only the read field; Firestore's update fails if the document no longer exists, and the
     * result is not observed here.
     */
    private void markAsRead(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("read", true);
        firestore.collection(Session.currentUser.getPays()).document("Notification")
                .collection(auth.getCurrentUser().getUid())
                .document(id)
                .update(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_notification);

        initViews();
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The query path needs the user's uid; without a signed-in user the list stays empty.
        if (auth.getCurrentUser() != null) {
            loadNotifications();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.stopListening();
    }
}
