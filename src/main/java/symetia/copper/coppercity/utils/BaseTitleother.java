/*
 * Same title-bar setup as BaseTitle, but it keeps its own static view fields. setTitle finds the
 * bar's views in the given activity, sets the main and secondary texts, and either makes the back
 * area finish the activity or hides it. The fields hold the views of the most recent caller until
 * the next call replaces them.
 */
package symetia.copper.coppercity.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import symetia.copper.coppercity.R;

/**
 * 封装title,设置title的属性. 
 */
public class BaseTitleother {
	public static TextView tx_title;	//主标题

	public static RelativeLayout re_imge;

	public static TextView other_title;	
	
	public static RelativeLayout re_back;

	public static ImageView img_back;	//回退箭头
	
	
	public static ImageView sub_img;

	public static ViewGroup main_background;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void setTitle(final Activity activity, boolean isBack,String title,String other){
		
		// These lookups only work after the activity's content view with these ids is set; a null
		// rela_back, tx_title or other_title makes the calls below throw.
		re_back = (RelativeLayout) activity.findViewById(R.id.rela_back);
		tx_title = (TextView) activity.findViewById(R.id.tx_title);
		other_title = (TextView) activity.findViewById(R.id.other_title);
		main_background = (ViewGroup) activity.findViewById(R.id.main_background);
		img_back = (ImageView)activity.findViewById(R.id.img_back);
		sub_img = (ImageView) activity.findViewById(R.id.sub_img);
		re_imge = (RelativeLayout) activity.findViewById(R.id.re_imge);
	
		tx_title.setText(title);
		other_title.setText(other);
		
		if(isBack){
			re_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}else{
			// INVISIBLE hides the back area but leaves its space in the layout.
			re_back.setVisibility(View.INVISIBLE);
		}

	}

}
