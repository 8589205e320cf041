/*
 * Builds the built-in food list once, when the class loads. Names and ids come from string arrays
 * in the app's resources, and icons come from a fixed table of eight drawables. The static block
 * pairs entry i of each array, marks it Default = 1 and fills in doneness temperatures by index,
 * using Utils.UNSET where a level has none. uuids and resources must be at least as long as foods,
 * or the loop fails with an out-of-range index.
 */
package com.bellarex.thermometer.bean;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.App;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.util.Utils;

public class Configuration {
	public static final String[] foods = App.getInstance().getResources().getStringArray(R.array.defaultfood);
	
	public static final String[] uuids = App.getInstance().getResources().getStringArray(R.array.defaultuuid);
	
	
	public static final int[] resources ={
	R.drawable.ic_home_type_fish,
	R.drawable.ic_home_type_turkey,
	R.drawable.ic_home_type_beef ,
	R.drawable.ic_home_type_chicken,
	R.drawable.ic_home_type_hamburg,
	R.drawable.ic_home_type_lamb,
	R.drawable.ic_home_type_pork,
	R.drawable.ic_home_type_veal
	};
	
	public static Food[] defaultFoods = new Food[foods.length];
	
	static {
		for(int i = 0;i<foods.length;i++){
			Food f = new Food();
			f.Uid=uuids[i];
			f.Default = 1;
			f.Display=foods[i];
			
			// Example: index 6 first gets UNSET here, then Medium 65 and MedRare 63 below, so Rare
			// stays UNSET. Index 2 is overwritten fully, from Rare 52 up to WellDone 68.
			if(i==5||i==7){
				f.Rare=56;
				f.MedRare=60;
				f.Medium=70;
			}else{
				f.Rare=Utils.UNSET;
				f.MedRare=Utils.UNSET;
				f.Medium=Utils.UNSET;
			}
			if(i==2){
				f.WellDone=68;
				f.Medium=60;
				f.MedRare=54;
				f.Rare=52;
			}else{
				if(i==1||i==3){
					f.WellDone=83;
				}else{
					if(i==6){
						f.WellDone=71;
						f.Medium=65;
						f.MedRare=63;
					}else{
						if(i==4){
							f.WellDone=71;
						}else{
							if(i==0){
								f.WellDone=72;
							}else{
								f.WellDone=77;
							}
						}
						
					}
				}
			}
			f.ResourceId=resources[i];
			defaultFoods[i]=f;
		}
	}
}
