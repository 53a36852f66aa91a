package com.talnotec.app.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnotec.app.data.models.response.live.Commenter;
import com.talnotec.app.data.models.response.live.LiveComment;
import com.talnotec.app.data.models.response.main.StreamRealTimeDatabase;
import com.talnotec.app.main.managers.WalletManager;
import com.talnotec.app.utility.UserDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over the realtime database. It watches the stream node for start and end,
 * and the comments node for history and new comments. Creating it registers the stream listener
 * immediately.
 */
public class FCMDatabaseObserver {

    public interface InitialLiveCommentsListener {
        void onLiveCommentsReceived(List<LiveComment> liveComments);
        void onLiveCommentsReadError(Exception ex);
    }

    public interface CommentsUpdatesListener {
        void onNewCommentAdded(LiveComment liveComment);
    }

    //region Constants

    /**
     * Represents the root path of the live stream where we can read the live stream status,
     * the viewers number and the live stream timestamp.
     */
    private final String REMOTE_FIREBASE_STREAM = "/stream";

    /**
     * Represents the root path to obtain all the comments from a live stream.
     */
    private final String REMOTE_FIREBASE_LIVE_COMMENTS = "/live_video/comments";

    //endregion

    //region Variables

    private LiveStreamTimestampListener liveTimestampListener = null;
    private LiveCommentEventListener liveCommentEventListener = null;
    /**
     * Only the most recent batch listener is kept here, and that is the one
     * removeBatchListenerForComments removes.
     */
    private ValueEventListener batchLiveCommentsListener = null;

    private final ValueEventListener liveStreamStatusListener;
    private final String urlToObserve;
    private final String liveCommentsEndpoint;
    private final FirebaseDatabase database;

    /**
     * Id of the stream last reported to the listener, with 0 meaning none.
     */
    public long streamId = 0;
    /**
     * Updates seen since the last missing-id report.
     */
    private int numberObjectUpdated = 0;
    private static FCMDatabaseObserver instance;

    //endregion

    private FCMDatabaseObserver() {
        // A single listener instance lives for the whole lifetime of the object, so remove and
        // re-add always refer to the same object.
        liveStreamStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // While no listener is registered, snapshots are dropped and streamId is left
                // unchanged. The first delivery after attaching therefore still sees a new id and
                // reports its timestamp.
                if (liveTimestampListener == null) {
                    // Listener is not registered
                    return;
                }

                final StreamRealTimeDatabase liveStream =
                        dataSnapshot.getValue(StreamRealTimeDatabase.class);

                // A missing stream node means no live stream. Resetting streamId to 0 makes the
                // next stream count as new, whatever its id.
                if (liveStream == null) {
                    streamId = 0;
                    liveTimestampListener.onLiveStreamEnded();
                    return;
                }

                // Counts stream updates; the count is reported when the stream id is missing.
                numberObjectUpdated++;

                // A missing id ends the stream rather than throwing, and resets streamId as a
                // missing node does. Resetting the counter makes each report show only the updates
                // since the previous one.
                if (liveStream.getId() == null) {
                    String reportMsg = "LiveStream id was null, " +
                            "currentTime = " + System.currentTimeMillis() + " " +
                            "startTs = " + liveStream.getStartTs() + " " +
                            "numberObjectUpdated = " + numberObjectUpdated + " " +
                            "viewers = " + liveStream.getViewers() + " " +
                            "userId = " + UserDetails.getInstance().getId() + " " +
                            "platform = " + UserDetails.getInstance().getPlatform() + " " +
                            "roleId = " + UserDetails.getInstance().getRoleId();

                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(
                            reportMsg));

                    numberObjectUpdated = 0;
                    streamId = 0;
                    liveTimestampListener.onLiveStreamEnded();
                    return;
                }

                // The timestamp is reported only when the id changes. Further updates to the same
                // stream, such as viewer counts, produce no callback.
                long newStreamId = liveStream.getId().intValue();
                if (newStreamId != streamId) {
                    streamId = newStreamId;

                    // startTs may arrive as a number or as numeric text. Any other type records
                    // the new id without a timestamp callback, and non-numeric text makes
                    // parseLong throw NumberFormatException.
                    if (liveStream.getStartTs() instanceof Long) {
                        liveTimestampListener.onLiveStreamTimestampChanged((long) liveStream.getStartTs());
                    } else if (liveStream.getStartTs() instanceof String) {
                        liveTimestampListener.onLiveStreamTimestampChanged(Long.parseLong(
                                (String) liveStream.getStartTs()));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (liveTimestampListener != null) {
                    liveTimestampListener.onReadError(databaseError.toException());
                }
            }
        };

        this.database = FirebaseDatabase.getInstance();
        this.urlToObserve = "https://realtime-db.example/246/stream";
        this.liveCommentsEndpoint = "https://realtime-db.example/246/live_video/comments";

        getStreamStatusReference().addValueEventListener(liveStreamStatusListener);
    }

    public static FCMDatabaseObserver getInstance() {
        if (instance == null) {
            instance = new FCMDatabaseObserver();
        }

        return instance;
    }

    /**
     * chatKey is a path relative to the database root, unlike the URL-based references below.
     */
    public DatabaseReference getReference(String chatKey){
        return database.getReference(chatKey);
    }

    private DatabaseReference getStreamStatusReference() {
        return database.getReferenceFromUrl(urlToObserve);
    }

    private DatabaseReference getLiveCommentsReference() {
        return database.getReferenceFromUrl(liveCommentsEndpoint);
    }

    /**
     * Attach a new listener and remove the previous one (if any) for the live stream status.
     * @param streamTimestampListener with the new listener.
     */
    public void attachListenerToStreamStatus(
            @NonNull LiveStreamTimestampListener streamTimestampListener) {
        // Removing before re-adding keeps a single registration. Re-adding also makes the library
        // deliver the current value, so the new listener gets the present stream state at once.
        if (liveStreamStatusListener != null) {
            getStreamStatusReference().removeEventListener(liveStreamStatusListener);
        }

        this.liveTimestampListener = streamTimestampListener;
        getStreamStatusReference().addValueEventListener(liveStreamStatusListener);
    }

    /**
     * Single listener attach to the live stream node to obtain a number of comments starting
     * at a given position.
     * @param numberOfLastComments that we will obtain.
     * @param startPosition to obtain the last comments. IMPORTANT: This position starts at zero.
     * @param liveCommentsListener listener that receives the comments.
     */
    public void attachSingleListenerForLiveComments(final int numberOfLastComments,
                                                    final int startPosition,
                                                    final InitialLiveCommentsListener liveCommentsListener) {
        // Two-step read: first the keys of the last startPosition + 100 comments, then a
        // key-ranged query for the page itself.
        final List<String> entriesIdList = new ArrayList<>();

        // Compute offset to obtain 100 comment keys beyond the start position.
        int offset = startPosition + 100;

        // Example: startPosition 10 fetches up to the last 110 keys, oldest first.
        getLiveCommentsReference().limitToLast(offset).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Keys arrive in ascending order, so the last entry is the newest comment.
                        for (DataSnapshot dataIdSnapshot : dataSnapshot.getChildren()) {
                            entriesIdList.add(dataIdSnapshot.getKey());
                        }

                        getLiveCommentsReference().removeEventListener(this);
                        final String endBeforeKey = "0";

                        /**
                         * The following listener contains the callback that will receive the data
                         * from Firebase.
                         */
                        batchLiveCommentsListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Builds the page in key order. The listener removes itself after
                                // one delivery, whether it gets data or an error.
                                final List<LiveComment> newComments = new ArrayList<>();
                                for (DataSnapshot dataSnapshotComment : dataSnapshot.getChildren()) {
                                    LiveComment comment =
                                            mapLiveComment(dataSnapshotComment);

                                    newComments.add(comment);
                                }

                                // Dispose listener.
                                getLiveCommentsReference().removeEventListener(this);

                                if (liveCommentsListener != null) {
                                    liveCommentsListener.onLiveCommentsReceived(newComments);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // Dispose listener.
                                getLiveCommentsReference().removeEventListener(this);

                                if (liveCommentsListener != null) {
                                    liveCommentsListener.onLiveCommentsReadError(
                                            databaseError.toException());
                                }
                            }
                        };

                        if (entriesIdList.size() == 0) {
                            // No comment keys were found; query the comments before key "0",
                            // which does not need to exist in the db.
                            getLiveCommentsReference().orderByKey().endBefore(endBeforeKey).limitToLast(
                                    numberOfLastComments).addValueEventListener(
                                    batchLiveCommentsListener);
                        } else {
                            // Compute end position from which we will obtain numberOfLastComments
                            // reading backwards.
                            if ((entriesIdList.size() - 1 - startPosition) >= 0) {
                                // Example: with 110 keys and startPosition 10, the page ends at
                                // index 99, skipping the 10 newest comments. limitToLast then
                                // keeps up to numberOfLastComments ending there.
                                getLiveCommentsReference().orderByKey().endAt(entriesIdList.get(
                                        entriesIdList.size() - 1 - startPosition)).limitToLast(
                                        numberOfLastComments).addValueEventListener(
                                        batchLiveCommentsListener);
                            } else {
                                // startPosition lies beyond the oldest fetched key, so the page
                                // ends just before that key.
                                getLiveCommentsReference().orderByKey().endBefore(entriesIdList.get(
                                        0)).limitToLast(
                                        numberOfLastComments).addValueEventListener(
                                        batchLiveCommentsListener);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        getLiveCommentsReference().removeEventListener(this);

                        if (liveCommentsListener != null) {
                            liveCommentsListener.onLiveCommentsReadError(
                                    databaseError.toException());
                        }
                    }
                });
    }

    /**
     * Attach a new child listener to obtain callbacks when a new comment is added.
     * @param numberOfLastComments limit to add a specific number of last comments to obtain.
     * @param commentsUpdatesListener listener that will be notified when a new comment is added.
     */
    public void attachUpdatesListenerForLiveComments(final int numberOfLastComments,
                                                     CommentsUpdatesListener commentsUpdatesListener) {
        // One child listener object is reused. A later call swaps its callback target and
        // removes the earlier registration, so the listener is never registered twice.
        if (liveCommentEventListener == null) {
            liveCommentEventListener = new LiveCommentEventListener(commentsUpdatesListener);
        } else {
            getLiveCommentsReference().removeEventListener(liveCommentEventListener);
            liveCommentEventListener.setListener(commentsUpdatesListener);
        }

        // A child listener first reports each of the existing last numberOfLastComments comments
        // through onChildAdded, then each new one.
        getLiveCommentsReference().limitToLast(numberOfLastComments).addChildEventListener(
                liveCommentEventListener);
    }

    public void removeUpdatesListenerForComments() {
        if (liveCommentEventListener != null) {
            // Clearing the field makes the next attach build a fresh listener.
            getLiveCommentsReference().removeEventListener(liveCommentEventListener);
            liveCommentEventListener = null;
        }
    }

    public void removeBatchListenerForComments() {
        if (batchLiveCommentsListener != null) {
            getLiveCommentsReference().removeEventListener(batchLiveCommentsListener);
            batchLiveCommentsListener = null;
        }
    }

    /**
     * An absent msg or ts maps to null. giftIdx is read as text and parsed with Integer.parseInt,
     * which throws NumberFormatException on non-numeric text.
     */
    private LiveComment mapLiveComment(DataSnapshot dataSnapshot) {
        LiveComment comment = new LiveComment();

        // Get the dataSnapshot key.
        comment.setId(dataSnapshot.getKey());

        // Get entry values.
        comment.setMsg(dataSnapshot.child("msg").getValue(String.class));
        comment.setTs(dataSnapshot.child("ts").getValue(Long.class));
        comment.setOwner(mapCommenter(dataSnapshot.child("owner")));

        if (dataSnapshot.hasChild("giftIdx")) {
            int giftIdx = Integer.parseInt(dataSnapshot.child("giftIdx").getValue(String.class));
            comment.setGift(WalletManager.INSTANCE.giftWith(giftIdx));
        }

        if (dataSnapshot.hasChild("mentions")) {
            List<Commenter> commenterList = new ArrayList<>();
            for (DataSnapshot snapshot : dataSnapshot.child("mentions").getChildren()) {
                Commenter commenter = mapCommenter(snapshot);

                commenterList.add(commenter);
            }

            comment.setMentions(commenterList);
        }
        return comment;
    }

    private Commenter mapCommenter(DataSnapshot ownerDataSnapshot) {
        Commenter commenter = new Commenter();

        commenter.setAvatarUrl(ownerDataSnapshot.child("avatarUrl").getValue(String.class));
        commenter.setFirstName(ownerDataSnapshot.child("firstName").getValue(String.class));
        commenter.setLastName(ownerDataSnapshot.child("lastName").getValue(String.class));
        commenter.setUsername(ownerDataSnapshot.child("username").getValue(String.class));
        commenter.setAbout(ownerDataSnapshot.child("about").getValue(String.class));

        // Ids may be stored as numbers or text and both become a String. An absent id or roleId
        // becomes the text "null" through String.valueOf.
        Object commenterId = ownerDataSnapshot.child("id").getValue();
        Object commenterRoleId = ownerDataSnapshot.child("roleId").getValue();

        if (commenterId instanceof String) {
            commenter.setId((String) commenterId);
        } else {
            commenter.setId(String.valueOf(commenterId));
        }

        if (commenterRoleId instanceof String) {
            commenter.setRoleId((String) commenterRoleId);
        } else {
            commenter.setRoleId(String.valueOf(commenterRoleId));
        }

        // An absent color, about or roleLabel becomes an empty string, so these three fields are
        // never null after mapping.
        String commenterColor = ownerDataSnapshot.child("color").getValue(String.class);
        String commenterAbout = ownerDataSnapshot.child("about").getValue(String.class);

        // Assign color and about values to the commenter.
        if (commenterColor == null) {
            commenter.setColor("");
        } else {
            commenter.setColor(commenterColor);
        }

        if (commenterAbout == null) {
            commenter.setAbout("");
        } else {
            commenter.setAbout(commenterAbout);
        }

        String roleLabelValue = ownerDataSnapshot.child("roleLabel").getValue(String.class);
        if (roleLabelValue == null) {
            commenter.setRoleLabel("");
        } else {
            commenter.setRoleLabel(roleLabelValue);
        }

        return  commenter;
    }

    /**
     * ChildEventListener to obtain the updates of a live stream liveComments when they become
     * available.
     */
    private class LiveCommentEventListener implements  ChildEventListener {
        private CommentsUpdatesListener listener;

        public LiveCommentEventListener(@NonNull CommentsUpdatesListener listener) {
            this.listener = listener;
        }

        public void setListener(CommentsUpdatesListener listener) {
            this.listener = listener;
        }

        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
            // Each added child is mapped and forwarded at once. The changed, removed and moved
            // events are ignored.
            LiveComment comment = mapLiveComment(dataSnapshot);

            listener.onNewCommentAdded(comment);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
            // No need to do anything for this use case.
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            // No need to do anything for this use case.
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
            // No need to do anything for this use case.
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) { /* Nothing to do. */ }
    }
}
