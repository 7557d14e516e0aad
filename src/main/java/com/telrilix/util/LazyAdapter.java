/*
 * Turns a list of string maps, one per sale record, into rows for a ListView. getView fills each
 * row's texts from the keys "cel", "id", "cia", "amount", "date", "res", "comments" and "aut",
 * colors the result text and picks a carrier logo. If the first map's "id" is "-1", every row
 * shows the empty-list layout instead. Both the item and the id of a row are just its position.
 */
package com.telrilix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilix.telrilix2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
	
    private Activity activity;
    /**
     * Held by reference; getCount reads its size on each call and getView indexes it by position.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    
    public LazyAdapter(Activity act, ArrayList<HashMap<String, String>> d) {
        activity = act;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        // An id of "-1" in the first row marks an empty list
        if(!data.get(0).get("id").equals("-1")){
	        // A recycled view is reused as it is; a new row is inflated only when none is offered.
	        if(convertView==null)
	        vi = inflater.inflate(R.layout.list_row, null);
	 
	        TextView title = (TextView)vi.findViewById(R.id.title); // title
	        TextView artist = (TextView)vi.findViewById(R.id.artist); // artist name
	        TextView duration = (TextView)vi.findViewById(R.id.duration); // duration
	        TextView resultado = (TextView)vi.findViewById(R.id.label_result); // result
	        TextView mensaje = (TextView) vi.findViewById(R.id.message);
	        ImageView image = (ImageView)vi.findViewById(R.id.list_image);
	        
	        HashMap<String, String> venta = data.get(position);
	        
	        // Setting all values in listview
	        String res = venta.get("res");
	        String comp = venta.get("cia");
	        title.setText(venta.get("cel") + " - ID: " + venta.get("id"));
	        artist.setText(venta.get("cia") + " - $ " + venta.get("amount"));
	        duration.setText(venta.get("date"));
	        resultado.setText(venta.get("res"));
	        // The "Folio" part with the "aut" value is added only when the result is not "fracaso"
	        // in any case; for example res "EXITO", comments "OK", aut "123" gives "OK - Folio:
	        // 123", while res "Fracaso" gives just "OK".
	        mensaje.setText(venta.get("comments") + (res.equalsIgnoreCase("fracaso") ? "" : " - Folio: " + venta.get("aut")));
	        
	        if(res.equalsIgnoreCase("FRACASO"))
	           	resultado.setTextColor(Color.RED);
	        else
	        	resultado.setTextColor(vi.getResources().getColor(R.color.azul_claro));
	        
	        // Carrier names are compared without regard to case; "telcel" and "tae telcelcelex"
	        // share one logo, and any other name gets the generic recarga drawable.
	        if(comp.equalsIgnoreCase("movistar"))
	        	image.setImageDrawable(vi.getResources().getDrawable(R.drawable.movistar));
	        else if(comp.equalsIgnoreCase("nextel"))
	        	image.setImageDrawable(vi.getResources().getDrawable(R.drawable.nextel));
	        else if(comp.equalsIgnoreCase("iusa / unefon"))
	        	image.setImageDrawable(vi.getResources().getDrawable(R.drawable.iusacell));
	        else if(comp.equalsIgnoreCase("telcel") || comp.equalsIgnoreCase("tae telcelcelex"))
	        	image.setImageDrawable(vi.getResources().getDrawable(R.drawable.telcel));
	        else
	        	image.setImageDrawable(vi.getResources().getDrawable(R.drawable.recarga));
        }else{
        	// In empty-list mode the empty_list_row layout is shown with no data bound to it.
        	if(convertView==null)
           		vi = inflater.inflate(R.layout.empty_list_row, null);
        }
        
        return vi;
    }
}
