package Sav.Z;

import Sav.TParser.Fielder;

class Copula implements Lexis {

	String text;
	int position,index;
	char look;

	Copula (Statement stm) {
		text=stm.text;
		equip(stm);
	}

	Copula (String text,int position,int index,char look) {
		this.text=text;
		this.position=position;
		this.index=index;
		this.look=look;
	}

	void equip (Statement stm) {
		int index1=0;
		int end=stm.end;
		position=Fielder.passSpace(text,stm.pos,end);
		if (position==end) {
			index=23;
			look=';';
			stm.pos=position;
			return;
		}
		char look1=text.charAt(position);
		if (look1==';' || look1=='>') {
			index=23;
			look=';';
			stm.pos=position+1;
			stm.end=stm.pos;
			return;
		}
		if (look1>='a' && look1<='z' || look1>='A' && look1<='Z')
			 index1=5;
		else {
			index1="$*#\"'' {[(}])^:/\\| ~= ,;<>".indexOf(look1);
			if (index1<0) index1=5;
		}
		if (index1<=5) {
			if (stm.express.index!=-10 && stm.express.
			 end-stm.express.begin==1 && stm.express.copula.look==look1) {
				new Error(stm,position,
				 "Duplicate "+look1+" symbol");
				stm.pos=position+1;
				equip(stm);
				return;
			}
			index=6;
			stm.pos=position;
		} else {
			index=index1;
			stm.pos=position+1;
		}
		look=look1;
		char left;
		switch (index1) {
			case 0:		//'$'
			if (stm.express.index==-10)
				return;
			if (position+1<end) left=text.charAt(position+1);
			else left=';';
			if (left>='a' && left<='z' || left>='A' && left<='Z' ||
			 left=='\'' || left=='"')
				break;
			return;

			case 1:		//'*'
			if (stm.express.index>=2 && stm.express.index<=5)
				return;
			break;

			case 2:
			case 3:
			case 4:
			case 5:
			if (stm.express.index==5 ||
			 stm.express.index==-10)
				return;
			if (stm.express.index==1) {
				if (Combination.basic) {
					new Error(stm,position,
					 "Missing copula for non-commercial version");
					index=14;
					look=':';
				}
				return;
			}
			break;

			case 7:		//'{'
			case 8:		//'['
			if (stm.express.index==-10)
				return;
			stm.pos--;
			break;

			case 9:		//'('
			if (stm.copula!=null && stm.copula.index==12
			 || stm.express.index==0)
				return;
			index=12;
			look=')';
			stm.pos--;
			return;

			case 10:
			case 11:
			case 12:
			index=23;
			return;

			case 13:
			case 14:
			return;

			case 15:	//'/'
			case 16:
			case 17:
			stm.pos=Fielder.passSpace(text,stm.pos,end);
			if (stm.pos==end) left=';';
			else left=text.charAt(stm.pos);
			if (index1==15) {
				if (left==':') {
					new Error(stm,position,
					 "Unexpected '/' divider before ':'");
					equip(stm);
				}
			} else if (stm.express.index!=-10 && stm.express.index!=1 ||
			 stm.copula!=null && stm.copula.index<18 &&
			 stm.copula.index!=7 && stm.copula.index!=8 &&
			 stm.copula.index!=9)
				index=17;
			else index=16;
			return;

			case 19:
			case 20:
			stm.pos=Fielder.passSpace(text,stm.pos,end);
			if (stm.pos==end) left=';';
			else left=text.charAt(stm.pos);
			if (left!='>' && left!=';' && left!=',' &&
			 left!=')' && left!=']' && left!='}') {
				if (stm.express.index==-10 && (stm.copula==null ||
				 stm.copula.index>=19 || stm.copula.index==7 ||
				 stm.copula.index==8 || stm.copula.index==9))
					index=18;
			} else index=21;
			return;

			case 22:
			return;

			default:
			break;
		}
		new Error(stm,position,"Missing copula");
		index=14;
		look=':';
		return;
	}
}
