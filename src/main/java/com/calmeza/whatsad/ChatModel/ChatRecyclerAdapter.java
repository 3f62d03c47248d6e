/*
 * Binds a list of ChatModel messages into RecyclerView rows and picks one of two row layouts by
 * comparing each message's senderUid with Globals.senderfirebaseid. getItemViewType and
 * onBindViewHolder make the same comparison, so the holder cast at bind time matches the layout
 * created for that position. A message with non-null text shows the text block. Otherwise the
 * image block is shown and filled through the RequestManager, with https: URLs first resolved to a
 * download URL through Firebase Storage. Tapping an image puts the adapter's imageurls list and
 * the tapped index into Globals before FullSizeImage is started.
 */
package com.calmeza.whatsad.ChatModel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.calmeza.whatsad.FullSizeImage;
import com.calmeza.whatsad.Globals;
import com.calmeza.whatsad.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ChatRecyclerAdapter";
    /**
     * Context used only to start FullSizeImage when an image is tapped.
     */
    Context context;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; ME is
     * chosen when the sender differs from Globals.senderfirebaseid, and it uses the left layout.
     */
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    /**
     * Image URLs of the chats in list order, handed to FullSizeImage on click. add appends the
     * new chat's URL, so a row bound in a reused holder finds it too.
     */
    public ArrayList<String> imageurls = new ArrayList<>();
    /**
     * The list passed to the constructor itself, not a copy, so add also appends to the caller's
     * list.
     */
    private List<ChatModel> mChats;
    private static final String firebase_id="";
    private RequestManager mRequestManager;

    private static final String LOADING_IMAGE_URL = "https://www.google.com/images/spin-32.gif";


    /**
     * The row side is not fixed here; it is decided from Globals.senderfirebaseid each time a row
     * is typed or bound.
     */
    public ChatRecyclerAdapter(List<ChatModel> chatModels, String userId, RequestManager requestManager,Context context) {
        mChats = chatModels;
        mRequestManager = requestManager;
        this.context=context;
    }

    /**
     * Applies the same "http" filter as the rebuild in onCreateViewHolder, then notifies at the
     * new last index: a list of 3 becomes 4 and position 3 is inserted.
     */
    public void add(ChatModel chat){
        if(chat.imageUrl!=null&&chat.imageUrl.contains("http")) imageurls.add(chat.imageUrl);
        mChats.add(chat);
        notifyItemInserted(mChats.size() - 1);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Rebuilds imageurls from every chat each time a holder is inflated, keeping mChats order
        // and duplicates, so click lookups see the whole current list.
        imageurls.clear();
        for(ChatModel chatModel:mChats){
         if(chatModel.imageUrl!=null){
             if(chatModel.imageUrl.contains("http"))
             {
                 imageurls.add(chatModel.imageUrl);
             }
         }
        }


        // Stays null for any code other than the two view types, but getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case VIEW_TYPE_ME:
                view = inflater.inflate(R.layout.item_chat_left, parent, false);
                viewHolder = new MyChatViewHolder(view);
                break;
            case VIEW_TYPE_OTHER:
                view = inflater.inflate(R.layout.item_chat_right, parent, false);
                viewHolder = new OtherChatViewHolder(view);
                break;

        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Same test as getItemViewType, so a VIEW_TYPE_ME position always arrives with a
        // MyChatViewHolder and the cast holds; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(mChats.get(position).senderUid,Globals.senderfirebaseid)) {
            configureMyChatViewHolder((ChatRecyclerAdapter.MyChatViewHolder) holder, position);

        }
        else {
            configureOtherChatViewHolder((ChatRecyclerAdapter.OtherChatViewHolder) holder, position);
        }
    }

    private void configureMyChatViewHolder(final MyChatViewHolder myChatViewHolder, final int position) {

       final ChatModel chat = mChats.get(position);
        String imageUrl = chat.getImageUrl();
        // The branch depends on getText() being non-null, but the text shown is the message field.
        if (chat.getText() != null) {
            myChatViewHolder.txtChatMessage.setText(chat.message);
            myChatViewHolder.imageLayout.setVisibility(View.GONE);
            myChatViewHolder.textLayout.setVisibility(View.VISIBLE);
        } else{
            // https: URLs are treated as Firebase Storage locations, turned into a reference and
            // resolved asynchronously to a download URL; any other URL goes straight to the
            // RequestManager.
            if (imageUrl.startsWith("https:")) {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageReference =
                        storage.getReferenceFromUrl(imageUrl);

                storageReference.getDownloadUrl().addOnCompleteListener(
                        new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                // A holder rebound to another row meanwhile is left alone.
                                if (myChatViewHolder.getAdapterPosition() != position) {
                                    return;
                                }
                                // thumbnail(0.2f) asks Glide to show a copy at 20% of the full
                                // size while the full image loads.
                                if (task.isSuccessful()) {
                                    String downloadUrl = task.getResult().toString();
                                    mRequestManager
                                            .load(downloadUrl)
                                            .thumbnail(0.2f)
                                            .into(myChatViewHolder.messageimage);
                                } else {
                                    // On failure only a warning is logged and nothing is loaded
                                    // into the view.
                                    Log.w(TAG, "Getting download url was not successful.",
                                            task.getException());
                                }
                            }
                        });
            } else {
                mRequestManager
                        .load(chat.getImageUrl())
                        .thumbnail(0.2f)
                        .into(myChatViewHolder.messageimage);
            }

            // Both layouts have their visibility set on every bind because holders are reused, and
            // one that last showed text must now hide it.
            myChatViewHolder.imageLayout.setVisibility(View.VISIBLE);
            myChatViewHolder.textLayout.setVisibility(View.GONE);
            // Replaces the image view's id with the row position, so row 5 gets id 5.
            myChatViewHolder.messageimage.setId(position);

            myChatViewHolder.messageimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The index is found by searching imageurls for this chat's URL, so with
                    // duplicate URLs the first match wins. Globals receives the list object
                    // itself, and everything is set before startActivity so FullSizeImage can read
                    // it.
                    Globals.imageposition=imageurls.indexOf(chat.imageUrl);
                    Globals.stringArrayList=imageurls;
                    Globals.isChatimage=true;
                    Intent intent = new Intent(context, FullSizeImage.class);
                    context.startActivity(intent);


                }
            });

        }
    }

    /**
     * Mirrors configureMyChatViewHolder for the other layout, with the same text/image choice,
     * loading path, stale-holder check and click handling.
     */
    private void configureOtherChatViewHolder(final OtherChatViewHolder otherChatViewHolder, final int position) {

       final ChatModel chat = mChats.get(position);
        String imageUrl = chat.getImageUrl();
        if (chat.getText() != null) {
            otherChatViewHolder.txtChatMessage.setText(chat.message);
            otherChatViewHolder.imageLayout.setVisibility(View.GONE);
            otherChatViewHolder.textLayout.setVisibility(View.VISIBLE);
        } else{
            if (imageUrl.startsWith("https:")) {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageReference =
                        storage.getReferenceFromUrl(imageUrl);

                storageReference.getDownloadUrl().addOnCompleteListener(
                        new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                // The position was captured at bind time. If the holder has been
                                // rebound to another row, or its position is no longer known, the
                                // late result is dropped, so the image cannot land in the wrong
                                // row.
                                if (otherChatViewHolder.getAdapterPosition() != position) {
                                    return;
                                }
                                if (task.isSuccessful()) {
                                    String downloadUrl = task.getResult().toString();
                                    mRequestManager
                                            .load(downloadUrl)
                                            .thumbnail(0.2f)
                                            .into(otherChatViewHolder.messageimage);
                                } else {
                                    Log.w(TAG, "Getting download url was not successful.",
                                            task.getException());
                                }
                            }
                        });
            } else {
                mRequestManager
                        .load(chat.getImageUrl())
                        .thumbnail(0.2f)
                        .into(otherChatViewHolder.messageimage);
            }

            otherChatViewHolder.imageLayout.setVisibility(View.VISIBLE);
            otherChatViewHolder.textLayout.setVisibility(View.GONE);
            otherChatViewHolder.messageimage.setId(position);

            otherChatViewHolder.messageimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.imageposition=imageurls.indexOf(chat.imageUrl);
                    Globals.stringArrayList=imageurls;
                    Globals.isChatimage=true;
                    Intent intent = new Intent(context, FullSizeImage.class);
                    context.startActivity(intent);


                }
            });


        }

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mChats != null ? mChats.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The operands are in the opposite order to onBindViewHolder, but TextUtils.equals is
        // symmetric, so both give the same side.
        if (!TextUtils.equals(Globals.senderfirebaseid,mChats.get(position).senderUid)) {
            return VIEW_TYPE_ME;
        } else {
            return VIEW_TYPE_OTHER;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }



    /**
     * Returns true unconditionally and changes nothing in the adapter.
     */
    public boolean onBackPressed(){
        return true;
    }



    /**
     * Holder for VIEW_TYPE_OTHER rows, inflated from item_chat_right. Both holders look up the
     * same view ids, so the two configure methods work alike on either layout.
     */
    static class OtherChatViewHolder extends RecyclerView.ViewHolder {

        private TextView txtChatMessage;
        private ImageView messageimage;
        LinearLayout imageLayout,textLayout;

        public OtherChatViewHolder(View itemView) {
            super(itemView);
            txtChatMessage = (TextView) itemView.findViewById(R.id.txt_msg);
            messageimage = (ImageView) itemView.findViewById(R.id.messageImageView);
            imageLayout=itemView.findViewById(R.id.imagelayout);
            textLayout=itemView.findViewById(R.id.texlayout);
        }


    }

    static class MyChatViewHolder extends RecyclerView.ViewHolder {

        private TextView txtChatMessage;
        private ImageView messageimage;
        LinearLayout imageLayout,textLayout;

        public MyChatViewHolder(View itemView) {
            super(itemView);

            txtChatMessage = (TextView) itemView.findViewById(R.id.txt_msg);
            messageimage = (ImageView) itemView.findViewById(R.id.messageImageView);
            imageLayout=itemView.findViewById(R.id.imagelayout);
            textLayout=itemView.findViewById(R.id.texlayout);

        }


    }

}
