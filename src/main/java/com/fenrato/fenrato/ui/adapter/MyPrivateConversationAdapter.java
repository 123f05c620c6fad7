/*
 * Renders a two-sided private chat list. Each JSON message is shown either in the self layout or
 * in the other-party layout, depending on whether its user_id equals the signed-in id held in
 * UserData. setParams supplies the other party's avatar URL, which every incoming message uses in
 * place of its own user_face. Until setParams is called, that field is null.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.view.CircularImage;

import org.json.JSONObject;

public class MyPrivateConversationAdapter extends MyBaseAdapter {

	public MyPrivateConversationAdapter(Context con) {
		super(con);
	}

	/**
	 * Avatar URL of the other party, shared by all incoming rows.
	 */
	private String rel_user_face;
	
	public void setParams(String rel_user_face){
		this.rel_user_face = rel_user_face;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_private_conversation_item, null);
			vh.self_ll = convertView.findViewById(R.id.self_ll);
			vh.touser_ll = convertView.findViewById(R.id.touser_ll);
			
			vh.self_head_img= (CircularImage)convertView.findViewById(R.id.self_head_img);
			vh.touser_head_img = (CircularImage)convertView.findViewById(R.id.touser_head_img);
			
			vh.send_content_text = (TextView)convertView.findViewById(R.id.send_content_text);
			vh.receive_content_text = (TextView)convertView.findViewById(R.id.receive_content_text);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindviewData(position,vh);
		return convertView;
	}
	
	
	private void bindviewData(int position, ViewHolder vh) {
		JSONObject item = dataList.get(position);
		// optString returns an empty string for a missing key, so the equals call below always has
		// a non-null receiver.
		String user_id = item.optString("user_id");
		String user_face = item.optString("user_face");
		String user_nick = item.optString("user_nick");
		String time = item.optString("time");
		String content = item.optString("content");
		
		// For example, with UserData.userId "42", a message whose user_id is "42" is drawn as
		// sent, and any other id is drawn as received.
		if(user_id.equals(UserData.userId)){
			// Every row holds both layouts; both visibilities are set on each bind, so a recycled
			// row switches sides correctly.
			vh.self_ll.setVisibility(View.VISIBLE);
			vh.touser_ll.setVisibility(View.GONE);
			
			// The sender's avatar always comes from UserData.user_head, never from the message's
			// user_face.
			user_face = UserData.user_head;
			mImgLoad.loadImg(vh.self_head_img, user_face,R.drawable.head_pic_default);
			vh.send_content_text.setText(""+content);
		}else{
			vh.self_ll.setVisibility(View.GONE);
			vh.touser_ll.setVisibility(View.VISIBLE);
			
			user_face = rel_user_face;
			mImgLoad.loadImg(vh.touser_head_img, user_face,R.drawable.head_pic_default);
			vh.receive_content_text.setText(""+content);
		}
	}



	static final class ViewHolder {
		CircularImage self_head_img;
		CircularImage touser_head_img;
		TextView send_content_text;
		TextView receive_content_text;
		View self_ll;
		View touser_ll;
	}

}
