/*
 * Converts a latitude and longitude pair into one address line using Android's Geocoder with the
 * Japanese locale. Only the first of up to five results is used: its address lines are joined with
 * single spaces and any line equal to "日本" is dropped. An empty string comes back when nothing is
 * found, and Geocoder IOExceptions reach the caller.
 */
package jp.gr.bio.aed.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocode {

    final String tag = "ReverseGeocode";
    
    public ReverseGeocode(){
    }
    
    public String point2address(double lat, double lon, Context context) throws IOException
    {
        String result = "";
        
        Log.d(tag, "Start point2adress");
        
        Geocoder geocoder= new Geocoder(context, Locale.JAPAN);
        List<Address> list_address= geocoder.getFromLocation(lat, lon, 5);
        if(!list_address.isEmpty())
        {
            Address address= list_address.get(0);
            StringBuffer strbuf= new StringBuffer();
            // There is no fixed upper bound: the loop ends when getAddressLine returns null past
            // the last line, so lines A, 日本, B give "A B".
            for(int i= 0; ;i++)
            {
                String buf= address.getAddressLine(i);
                if(buf == null)
                    break;
                Log.d(tag,"loop no." + i);
                if("日本".equals(buf))
                    continue;
                
                if(strbuf.length() > 0){
                    strbuf.append(" ");
                }
                strbuf.append(buf);
            }
            
            result = strbuf.toString();
        }
        else 
        {
            Log.d(tag,"Fail Geocoding");
        }
        
        Log.d(tag, result);
        return result;
    }

}
