/*
 * Builds each row of the conversation list: the item's image, title, the other party's name, the
 * last message and its date, with unread incoming messages highlighted. The logged-in user's id
 * and chat id come from the "Login" preferences, and the id decides whether this user sent the
 * last message. Tapping a row opens Chat for that conversation and finishes the hosting MyChat
 * screen.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomChatListClass extends ArrayAdapter {


    private Context myContext;
    private ArrayList<ChatItems> arrayList;
    private LayoutInflater layoutInflater;
    SharedPreferences loginPreferences;
    public CustomChatListClass(@NonNull Context context, int resource, @NonNull ArrayList<ChatItems> objects) {
        super(context, resource, objects);
        myContext = context;
        arrayList = objects;
        loginPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);

        layoutInflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = View.inflate(myContext, R.layout.chat_item_list, null);

        ImageView item_image = view.findViewById(R.id.item_image);
        TextView item_title = view.findViewById(R.id.item_title);
        TextView buyer_name = view.findViewById(R.id.buyername);
        TextView msg = view.findViewById(R.id.msg);
        TextView newmsg = view.findViewById(R.id.newmsg);
        TextView date = view.findViewById(R.id.date);

       String userId = loginPreferences.getString("id", "");

       // The last image URL decides between the placeholder and a download, while the download
       // uses the first URL; the image list needs at least one entry.
       int imageSize = arrayList.get(position).getImage().size();
       String lastImage = arrayList.get(position).getImage().get(imageSize - 1);
       if(lastImage.isEmpty()){
           item_image.setImageResource(R.mipmap.no_image);
       } else {

           Picasso.get().load(arrayList.get(position).getImage().get(0)).error(R.mipmap.no_image).into(item_image); ;
       }

        item_title.setText(arrayList.get(position).getTitle());
        buyer_name.setText(arrayList.get(position).getName());
        String isread = arrayList.get(position).getIs_read();

       // A message this user sent is shown plainly whatever its is_read value; read state matters
       // only for incoming messages.
       if(userId.equalsIgnoreCase(arrayList.get(position).getSender_id())){
           msg.setText(arrayList.get(position).getMsg());
       }else if(isread.equalsIgnoreCase("0")){
           msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
           msg.setTextColor(Color.parseColor("#3F51B5"));
           msg.setText(arrayList.get(position).getMsg());
           newmsg.setVisibility(View.VISIBLE);
       }else if(isread.equalsIgnoreCase("1")){
           msg.setText(arrayList.get(position).getMsg());
       }


      date.setText(arrayList.get(position).getDate());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), Chat.class);
                intent.putExtra("RecieverName",arrayList.get(position).getName());
                intent.putExtra("ad_room",arrayList.get(position).getAd_id());
                // Taken from the preferences at tap time rather than from the row, so it is the
                // current user's chat id.
                intent.putExtra("sender_uid",loginPreferences.getString("firebase_id", ""));
                intent.putExtra("title",arrayList.get(position).getTitle());
                intent.putExtra("con", arrayList.get(position).getConversation_id());
                // After Chat starts, the adapter's context is cast to MyChat and finished, so the
                // adapter must be built with a MyChat activity as its context.
                getContext().startActivity(intent);
                ((MyChat)getContext()).finish();


            }
        });

        return view;
    }

}
