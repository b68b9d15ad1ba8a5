/*
 * Holds one configuration parameter and decodes it from a hex string in which every two characters
 * are one byte. parseMenu uses the type byte to decide how to fill id, value, limits, default,
 * step and type. It then looks up the display name and the short and long descriptions as string
 * resources named after the id, through the given activity.
 */
package it.gread.installer.shell.Pojo;

import android.util.Log;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;

import java.io.Serializable;
import java.util.List;

public class Conf_Menu implements Serializable {

	/**
	 * Types 101 to 110 are command entries. parseMenu produces them only from type 0, by mapping
	 * the function byte, whose values 1 to 10 are the BYTEVAL constants.
	 */
	public static final int TYPEMENU=0;
	public static final int TYPECMDPPBYTEVAL=1;
	public static final int TYPECMDPP=103;
	public static final int TYPECMD2CHBYTEVAL=2;
	public static final int TYPECMD2CH=104;
	public static final int TYPECMDPEDBYTEVAL=3;
	public static final int TYPECMDPED=105;
	public static final int TYPECMD4CHBYTEVAL=4;
	public static final int TYPECMD4CH=109;
	public static final int TYPECMDCLRBYTEVAL=5;
	public static final int TYPECMDCLR=106;
	public static final int TYPECMDRTRBYTEVAL=6;
	public static final int TYPECMDRTR=107;
	public static final int TYPECMDAUTOBYTEVAL=7;
	public static final int TYPECMDAUTO=108;
	public static final int TYPECMDCODEBYTEVAL=8;
	public static final int TYPECMDCODE=101;
	public static final int TYPECMDRSTBYTEVAL=9;
	public static final int TYPECMDRST=102;
	public static final int TYPECMDTXCHIAVEBYTEVAL=10;
	public static final int TYPECMDTXCHIAVE=110;



	/**
	 * Parameter kinds as read straight from the type byte. These numbers overlap the BYTEVAL
	 * constants, so only context tells the two sets apart.
	 */
	public static final int TYPEINTPERCENT=1;
	public static final int TYPEINTSEC=2;
	
	public static final int TYPEINTGEN=3;
	public static final int TYPEMULTI=4;
	public static final int TYPEMACI=8;
	public static final int TYPENOACTION=7;
	public static final int TYPENOACTIONONOFF=9;
	public static final int TYPESCMULT=6;
	public static final int TYPEBOOL=5;
	
	
	long id,incremento,max,min,def,value;
	int type;
	String name,sdesc,ldesc;
	boolean islogic;
	List<Conf_Menu> listMulti;
	
		
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	 public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getDef() {
		return def;
	}

	public void setDef(long def) {
		this.def = def;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isIslogic() {
		return islogic;
	}

	public void setIslogic(boolean islogic) {
		this.islogic = islogic;
	}

	public String getLdesc() {
		return ldesc;
	}

	public void setLdesc(String ldesc) {
		this.ldesc = ldesc;
	}

	public String getSdesc() {
		return sdesc;
	}

	public void setSdesc(String sdesc) {
		this.sdesc = sdesc;
	}

	public List<Conf_Menu> getListMulti() {
		return listMulti;
	}

	public void setListMulti(List<Conf_Menu> listMulti) {
		this.listMulti = listMulti;
	}

	public long getIncremento() {
		return incremento;
	}

	public void setIncremento(long incremento) {
		this.incremento = incremento;
	}

	public void parseMenu(String menu, TabActivity activity) {

		// hex string: bytes 0-1 id, bytes 2-6 values, byte 7 type, byte 8 command function

		try{
			// Example record 0102006432050102 gives id 0x0102, min 0, max 100, default 50, value
			// 5, step 1 and type 2 (TYPEINTSEC). The type byte is read first because it decides
			// how characters 4 to 13 are split.
			int type = Integer.parseInt(menu.substring(14, 16), 16);
			int b1 = Integer.parseInt(menu.substring(0, 2), 16);
			int b2 = Integer.parseInt(menu.substring(2, 4), 16);

			// The first two bytes form a big-endian 16-bit id, e.g. 80 1B gives 0x801B, which is
			// 32795.
			setId(((b1 & 0xff) << 8) | (b2 & 0xff));

			if (type == 8 || type == 7) {

				b1 = Integer.parseInt(menu.substring(4, 6), 16);
				b2 = Integer.parseInt(menu.substring(6, 8), 16);
				int b3 = Integer.parseInt(menu.substring(8, 10), 16);
				int b4 = Integer.parseInt(menu.substring(10, 12), 16);
				// The four bytes are assembled as an int, so a first byte of 0x80 or more gives a
				// negative value once widened to long.
				setValue((((b1 & 0xff) << 24) | ((b2 & 0xff) << 16)
						| ((b3 & 0xff) << 8) | ((b4 & 0xff))));

				// For type 8 the default comes from the same two characters that are later read as
				// the step.
				if (type == 8) {
					setDef(Integer.parseInt(menu.substring(12, 14), 16));

				}
			}

			else
			{
				// TYPESCMULT values are 16-bit, taken from characters 4 to 7, with the default in
				// characters 8 and 9.
				if (type == TYPESCMULT) {

					b1 = Integer.parseInt(menu.substring(4, 6), 16);
					b2 = Integer.parseInt(menu.substring(6, 8), 16);

					setValue((((b1 & 0xff) << 8) | ((b2 & 0xff))));

					setDef(Integer.parseInt(menu.substring(8, 10), 16));
				} else {

					if(getId() >= 0x801B && getId() <= 0x801E){

						Log.d("ads", "ae");
					}
					// Failures in the limits or default are swallowed so the value byte is still
					// read. Fields not yet reached keep their previous values.
					try{
						setMin(Integer.parseInt(menu.substring(4, 6), 16));
						setMax(Integer.parseInt(menu.substring(6, 8), 16));
						setDef(Integer.parseInt(menu.substring(8, 10), 16));

					}catch (Exception xcdc){


					}
					setValue(Long.parseLong(menu.substring(10, 12), 16));

				}

			}


			long inc = Integer.parseInt(menu.substring(12, 14), 16);

			// A zero step becomes 1 for every type except 8, which keeps 0.
			if(inc == 0 && type !=8) inc =1;

			setIncremento(inc);



			// Command entries arrive as type 0 with a function byte in characters 16 and 17, so
			// the record must then be at least 18 characters long. A function outside 1 to 10
			// leaves the type as 0, TYPEMENU.
			if (type == 0) {
				int funct = Integer.parseInt(menu.substring(16, 18), 16);
				switch (funct) {
				case 1:
					type = TYPECMDPP;
					break;
				case 2:
					type = TYPECMD2CH;
					break;
				case 3:
					type = TYPECMDPED;
					break;
				case 4:
					type = TYPECMD4CH;
					break;
				case 5:
					type = TYPECMDCLR;
					break;
				case 6:
					type = TYPECMDRTR;
					break;
				case 7:
					type = TYPECMDAUTO;
					break;
				case 8:
					type = TYPECMDCODE;
					break;
				case 9:
					type = TYPECMDRST;
					break;
				case 10:
					type = TYPECMDTXCHIAVE;
					break;
				}
			}

			setType(type);

			try {
				// Resource names use the decimal id, so id 0x801B looks for param_name_32795. When
				// no such string exists, getIdentifier returns 0 and getString throws, so the name
				// falls back to param_name_0x801b. An empty string gets the same fallback.
				String rowTable= "param_name_" + getId();
				int id = activity.getResources().getIdentifier(rowTable, "string", activity.getPackageName());
				String s =	activity.getResources().getString(id);
				setName(s);
				if(s.isEmpty()) setName("param_name_0x" + Long.toHexString(getId()));
			}catch (Exception xcd){
				setName("param_name_0x" + Long.toHexString(getId()));
			}

			// The short and long descriptions follow the same lookup and fallback, with the
			// prefixes param_sdesc_ and param_ldesc_.
			try {
				String rowTable= "param_sdesc_" + getId();
				int id = activity.getResources().getIdentifier(rowTable, "string", activity.getPackageName());
				String s =	activity.getResources().getString(id);
				setSdesc(s);
				if(s.isEmpty()) setSdesc("param_sdesc_0x" + Long.toHexString(getId()));
			}catch (Exception xcd){
				setSdesc("param_sdesc_0x" + Long.toHexString(getId()));
			}

			try {
				String rowTable= "param_ldesc_" + getId();
				int id = activity.getResources().getIdentifier(rowTable, "string", activity.getPackageName());
				String s =	activity.getResources().getString(id);
				setLdesc(s);
				if(s.isEmpty()) setLdesc("param_ldesc_0x" + Long.toHexString(getId()));
			}catch (Exception xcd){
				setLdesc("param_ldesc_0x" + Long.toHexString(getId()));
			}


		}catch (Exception xcd){

			// Any parse error, such as a record shorter than 16 characters or a non-hex pair, is
			// printed and leaves the fields set so far as they are.
			xcd.printStackTrace();

		}
	}
}
