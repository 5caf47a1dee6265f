/*
 * Parses one statement of text into a tree of operand nodes and evaluates that tree against the
 * session's database. Each node is lexed by equip from the statement position and joined to its
 * neighbours through add and insert. construe then walks the tree top-down: it resolves '$'
 * specifications in stm.ss.spec, removes empty operands, collapses single-operand nodes and passes
 * DESCRIPTIVE, CONJUNCTIVE and DECLARED bits down to the children. executeStatement and execute
 * walk the tree again, and each node leaves its association in ass, where its parent takes it
 * over. Syntax problems are reported as Error, and empty or failed evaluations as Failure.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.NonRecognizableNumberException;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.TParser.Fielder;

import java.io.File;
import java.io.IOException;

/**
 * One node of the statement tree: either a leaf token or an operator whose operands sit in list.
 * index says which kind of node it is, and it can change while construe resolves the node.
 */
class Expression implements Lexis
 {
 Statement stm;
 /**
  * Kind of node. It is a Lexis code such as NONE, WORD or COLON, or a type code taken from
  * Session.hTypes by construeSpecific. Both construe1 and execute1 dispatch on it.
  */
 int index;
 String text;
 int begin;
 int end;
 Copula copula;
 /**
  * Operands in order, each tagged with the copula character that joined it
  * (list.add(copula.look,expr)). toStringBuffer reads the tag back with getType.
  */
 PList list=new PList();
 String type;
 File file;
 /**
  * Enclosing or preceding node, used to build the context prefix of failure messages.
  * construeColon sets it to the previous operand of a chain.
  */
 Expression eContext;
 /**
  * Bit set handed down by construe. At execution, the DESCRIPTIVE bit selects the insert/describe
  * path instead of the select/request path.
  */
 int feature;
 /**
  * Result of the last execute. Parent nodes read it and then reset the child's copy to null.
  */
 Association ass;
 Concept cnc;
 String string;
 /**
  * When set, literal NUMBER, STRING, QUOTE and WORD nodes yield an association that holds their
  * own concept, instead of looking the concept up in the database.
  */
 boolean designated;

 /**
  * Copies every field of expr except designated. A node that collapses into its only operand
  * therefore takes over that operand's kind, span and result but keeps its own designated flag.
  * list becomes the same object, not a copy.
  */
 void affect(Expression expr)
   {
   stm=expr.stm;
   index=expr.index;
   text=expr.text;
   begin=expr.begin;
   end=expr.end;
   copula=expr.copula;
   list=expr.list;
   type=expr.type;
   file=expr.file;
   eContext=expr.eContext;
   feature=expr.feature;
   ass=expr.ass;
   cnc=expr.cnc;
   string=expr.string;
   }

 Expression() { }

 /**
  * Lexes the next token at stm.pos. Any exception is printed, reported as an Error at begin and
  * rethrown as a ZException, so the caller sees only one exception type.
  */
 Expression(Statement stm) throws ZException
   {
   this.stm=stm;
   text=stm.text;
   try
    {
    equip();
    }
   catch (Exception ge)
     {
     ge.printStackTrace();
     new Error(ge,stm,begin);
     throw new ZException(ge.toString());
     }
   }

 /**
  * Reads one token from stm.text starting at stm.pos. Its kind goes into index, its span into
  * begin..end, and compose moves stm.pos past it. Operator characters are not consumed: the method
  * returns with index NONE and end equal to begin, leaving the symbol to the caller. A malformed
  * token is reported, one character is skipped, and lexing restarts by recursion.
  */
 void equip()
   {
   int lex;
   char look;
   int e=stm.end;
   begin=stm.pos;
   begin=Fielder.passSpace(stm.text,begin,e);
   // Spaces before the token are consumed from the statement even when nothing follows them.
   if (begin!=stm.pos) stm.pos=begin;
   end=begin;
   index= NONE;
   // At the end of the statement the node stays NONE with an empty span.
   if (begin==e) return;
   look=text.charAt(begin);
   // A '#' or '$' prefix, or a digit, is first tried as a number. A digit is not tried when the
   // statement's current copula is SPACE. When recognizeNumber answers WORD, the character falls
   // through to the ordinary classification below.
   if (look=='#' || look=='$')
    {
    if (recognizeNumber(end,e)==NUMBER) { compose(NUMBER,look); return; }
    }
   else if (look>='0' && look<='9' &&
            (stm.copula==null || stm.copula.index!=SPACE) &&
            recognizeNumber(end,e)==NUMBER)
    { compose(NUMBER,'\0'); return; }
   // not a number
   if (look>='a' && look<='z' || look>='A' && look<='Z') lex=WORD;
   else
     { lex=KEYS.indexOf(look);
       // A character that is neither a letter nor in KEYS is treated as the start of a word.
       if (lex<0) lex=WORD;
     }
   // Key codes above SPACE are copula symbols and are left unconsumed. A RANGE, COLON or '|'
   // symbol that repeats the statement's current copula character is reported and skipped, and
   // lexing restarts after it.
   if (lex>SPACE)
     {
     if ((lex==RANGE || lex==COLON || lex==RIGHT_SLASH && look=='|') && stm.copula!=null && stm.copula.look==look)
         {
         warnErr1("Redundant or duplicate "+look+" symbol"); // duplicate
         stm.pos=++begin;
         equip();
         }
     return;
     }
   // In every remaining case the first character belongs to the token.
   end++;
   switch (lex)
     {
     case SPECIFICATION:
       {
       // A specification runs until a quote, a control character or a key character. A space does
       // not end it except right after '$', so '$type name' is one token. A quote ends the scan
       // once passQuote has consumed the quoted part.
       int start=end;
       while (end<e)
        {
        look=text.charAt(end);
        int i=KEYS.indexOf(look);
        if (look=='"' || look=='\'')
           { end=Fielder.passQuote(text,end,look); break; }
        if (look<='\u001f' || i>=0 && (look!=' ' || end==start)) break;
        ++end;
        }
       if (end==start)
         {
         warnErr0("Unrecognized '$' specification");
         stm.pos=++begin;
         equip();
         return;
         }
       // A trailing '*' marks a reference to an existing name. It stays inside the span, where
       // construeSpecific reads it.
       if (end<e && text.charAt(end)=='*') ++end;
       compose(SPECIFICATION,'$');
       return;
       }
     case ELLIPSIS:
     case NUMBER: compose(lex,look); return;
     case STRING:
     case QUOTE:
       // passQuote returns the position after the closing quote. If the scan reaches the statement
       // end and the last character is not the quote, the quote was never closed, and only the
       // opening quote is skipped.
       end=Fielder.passQuote(text,begin,look);
       if (end==e && text.charAt(end-1)!=look)
         { warnErr0("Unclosed "+look+" left quote"); stm.pos=++begin; equip(); return; }
       compose(lex,look);
       return;
     case WORD:
       // A word runs until the next key character or control character.
       while (end<e)
         {
         look=text.charAt(end);
         int i=KEYS.indexOf(look);
         if (look<='\u001f' || i>=0) break;
         ++end;
         }
       compose(WORD,'\0');
       return;
     default: return;
     }
   }

 /**
  * Decides whether the text from i is a number. If it is, end is set after the number and NUMBER
  * is returned; otherwise WORD is returned and end is left alone. After '#', any run of digits and
  * dots counts. After '$', at least one digit or dot is needed. A bare digit start allows one dot,
  * not in the first position. Such a number is rejected when the next non-space character is
  * outside KEYS, or is a space or '*'.
  */
 int recognizeNumber(int i,int e)
  {
  int n=0;
  char look=text.charAt(i);
  if (look=='#') ++i;
  else if (look=='$' && ++i==e) return WORD;
  int j=i;
  while (j<e)
   {
   char look2=text.charAt(j);
   // For unprefixed numbers, n counts dots. For '1.2.3' the first dot makes n equal 1 and is
   // accepted. The second dot makes n equal 2 and stops the scan at j=3, where the checks below
   // decide the outcome.
   if (look2>='0' && look2<='9' ||
       look2=='.' && (look=='#' || look=='$' || j!=i && ++n==1))
     { ++j; continue; }
   // A '#' number ends at the first other character, whatever that character is.
   if (look!='#')
     {
     if (look=='$') { if (j<=i) return WORD; }
     else
       {
       // For a digit run followed by other text, the first non-space character after the run is
       // checked against KEYS; a character outside KEYS turns the whole token into a word.
       int p=Fielder.passSpace(text,j,e);
       char look3=text.charAt(p);
       if (KEYS.indexOf(look3)<0) return WORD;
       if (look3==' ' || look3=='*') return WORD;
       }
     }
   break;
   }
  // This is also reached when the scan runs to e, so a number can end the statement.
  end=j;
  return NUMBER;
  }

 /**
  * Fixes the node's kind and builds its Copula. Advancing stm.pos to end is what makes the next
  * equip start after this token.
  */
 void compose(int index,char look)
   { this.index=index;
     copula=new Copula(stm.text,begin,index,look);
     stm.pos=end;
     string=text.substring(begin,end);
   }

 /**
  * Builds an empty placeholder at begin, as construe1 does for a procedure with no arguments.
  */
 Expression(Statement stm,int index,int begin)
   { this.stm=stm; text=stm.text; this.begin=begin; this.end=begin; this.index=index; string=text.substring(this.begin,this.end);}

 /**
  * Builds a node over an explicit span without lexing.
  */
 Expression(Statement stm,int index,int begin,int end)
   { this.stm=stm; text=stm.text; this.begin=begin; this.end=end; this.index=index; string=text.substring(begin,end); }

 /**
  * Builds an operator node whose only operand so far is expr, joined by copula.
  */
 Expression(Statement stm,Copula copula,Expression expr)
   { this.stm=stm;
     text=stm.text;
     add(copula,expr); }

 /**
  * Builds a binary operator node spanning from expr1 to expr2.
  */
 Expression(Statement stm,Expression expr1,Copula copula,Expression expr2)
   { this.stm=stm;
     text=stm.text;
     add(expr1,copula,expr2); }

 /**
  * Adds expr2 as a further operand tagged with copula.look. The span is set to expr2's span alone;
  * insert later widens begin when a leading operand is put in front.
  */
 void add(Copula copula,Expression expr2)
   { begin=expr2.begin;
     end=expr2.end;
     this.copula=copula;
     index=copula.index;
     list.add(copula.look,expr2);
     string=text.substring(begin,end);
   }

 /**
  * Starts the operand list with expr1 untagged, followed by expr2 tagged with copula.look, and
  * spans both operands.
  */
 void add(Expression expr1,Copula copula,Expression expr2)
   { begin=expr1.begin;
     end=expr2.end;
     this.copula=copula;
     index=copula.index;
     list.add(expr1);
     list.add(copula.look,expr2);
     string=text.substring(begin,end);
   }

 /**
  * Puts expr at the head of the operands and moves begin back to expr's begin; end is unchanged.
  * getFirst is called first to reset the list position for insert.
  */
 void insert(Expression expr)
   { begin=expr.begin;
     list.getFirst();
     list.insert(expr);
     string=text.substring(begin,end);
   }

 /**
  * Construes the subtree. A ZException passes through unchanged, so an error is reported only at
  * the node where it arose. Any other exception is reported here as an Error and turned into a
  * ZException.
  */
 void construe(Expression eContext,int feature) throws ZException
   {
   try
    {
    construe1(eContext,feature);
    }
   catch (ZException pe) { throw pe; }
   catch (Exception ge)
     {
     ge.printStackTrace();
     new Error(ge,stm,begin);
     throw new ZException(ge.toString());
     }
   }

 /**
  * Stores the context and feature, then dispatches on index to the specific construe method. It
  * then simplifies the node: for SPACE and kinds above PARENTHESIS_TERM a single remaining operand
  * replaces the node, and a node left with no operands becomes NONE, except a procedure, which
  * gets an empty argument.
  */
 void construe1(Expression eContext,int feature) throws IOException
   {
   switch (index)
     {
     case NONE: this.eContext=eContext; this.feature=feature; break;
     case SPECIFICATION: construeSpecific(eContext,feature); break;
     case SPACE: construeSpace(eContext,feature); break;
     case BRACE: construeBrace(eContext,feature); break;
     case BRACKET: construeBracket(eContext,feature); break;
     case PARENTHESIS: construeParenthesis(eContext,feature); break;
     case PARENTHESIS_TERM: construeParenthesisTerm(eContext,feature); break;
     case RANGE: construeRange(eContext,feature); break;
     case COLON: construeColon(eContext,feature); break;
     case DIVIDE: construeDivide(eContext,feature); break;
     case LEFT_SLASH: construeLeftSlash(eContext,feature); break;
     case RIGHT_SLASH: construeRightSlash(eContext,feature); break;
     case EXTRACTION: construeExtraction(eContext,feature); break;
     case INEQUALITY:
     case EQUALITY:
             // Whether '=' and its inverse compare or assign depends only on the DESCRIPTIVE bit
             // that the parent passes.
             if ((feature&DESCRIPTIVE)==0) construeEquality(eContext,feature);
             else construeAssignement(eContext,feature);
             break;
     case DECLARATION: construeDeclaration(eContext,feature); break;
     case COMMA: construeComma(eContext,feature); break;
     }
   // The sole operand replaces this node through affect. If that operand is NONE, the node itself
   // becomes NONE instead.
   if (list.hasOne() && (index>PARENTHESIS_TERM || index==SPACE))
     { Expression expr=(Expression)list.getFirst();
       if (expr.index==NONE) index=NONE;
       else affect(expr);
     }
   else if (list.isEmpty())
    {
    // A procedure call with no arguments gets one zero-length NONE argument at end, so Procedure
    // always receives a parenthesised argument list.
    if (index==PROCEDURE)
     {
     copula.look='(';
     list.add(new Expression(stm,NONE,end)); // length=0...
     stm.proc=new Procedure(this);
     stm.proc.construe();
     }
    else if (index>=SPACE) index=NONE;
    }
   }

 /**
  * Resolves a '$' specification: an optional type word registered in Session.hTypes, then a name
  * that may be quoted, then an optional '*' meaning the name must already exist. The name and type
  * are looked up in stm.ss.spec, and the result decides the node's final kind. Names and types not
  * yet known are registered there in both directions.
  */
 void construeSpecific(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int i=begin+1,i1;
   String type;
   // Without a leading quote, the first word is a candidate type. It ends at a quote, a space or
   // '*'.
   if (text.charAt(i)!='"' && text.charAt(i)!='\'')
     {
     for (i1=i; i1<end; i1++)
       if (text.charAt(i1)=='"' ||
           text.charAt(i1)=='\'' ||
           text.charAt(i1)==' ' ||
           text.charAt(i1)=='*') break;
     type=text.substring(i,i1);
     }
   else { type=""; i1=i; }
   Integer iType=(Integer)Session.hTypes.get(type);
   int start;
   // If the word is not a registered type, it is read again as the start of the name.
   if (iType!=null)
     { index=iType.intValue();
       for (; i1<end; i1++) if (text.charAt(i1)!=' ') break;
       start=i1;
     }
   else start=i;
   boolean ref;
   int e;
   // ref records the trailing '*'. e then excludes the '*' and any closing quote.
   if (ref=text.charAt(end-1)=='*') e=end-1;
   else e=end;
   if (text.charAt(e-1)=='"' || text.charAt(e-1)=='\'') e--;
   StringBuffer sb=new StringBuffer();
   char c;
   // Builds the name, collapsing each run of spaces to one space. A quote makes the loop copy
   // everything after it up to e unchanged and then stop. For $big   red* with big not a
   // registered type, the name is 'big red'; for $abc'x  y' it is 'abc x  y'.
   for (int j=start; j<e; j++)
     { c=text.charAt(j);
       if (c=='"' || c=='\'' || c==' ')
         { if (c==' ')
             { for (++j; j<e; j++)
                 { c=text.charAt(j);
                   if (c!=' ') break;
                 }
               if (j==e) break;
             }
           if (sb.length()!=0) sb.append(' ');
           if (c=='"' || c=='\'')
             { for (++j; j<e; j++)
                 sb.append(text.charAt(j));
               break;
             }
           sb.append(text.charAt(j));
         }
       else sb.append(c);
     }
   String stringName=sb.toString();

   Concept cType=null;
   // A negative index is a type code. Its negation numbers both the type concept and the entry in
   // Session.types.
   if (index<0) { cType=new Concept(-index); this.type=Session.types[-index]; }
   Concept cName=new Concept(stringName);
   cnc=cName;

   Concept c1=null;
   Concept c2=null;
   try
   {
   // With '*' the name must already exist. Untyped, c1 becomes the stored name and c2 its type,
   // and each is reported as ambiguous when a second match follows. Typed, the type must be
   // registered under VALUE, and the name is searched among that type's values.
   if (ref)
     {
     if (cType==null)
       {stm.ss.spec.con(PN.NAME);
        stm.ss.spec.see(cName); c1=stm.ss.spec.getFirst(PN.SVALUE);
        if (c1!=null)
          {
          if (stm.ss.spec.getNext(PN.SVALUE)!=null)
            {
            warnErr("Ambiguous specific name "+stringName+"*",start);
            cnc=c1;
            }
          stm.ss.spec.con(c1).con(PN.NAME);
          c2=stm.ss.spec.getFirst(PN.SVALUE);
          if (stm.ss.spec.getNext(PN.SVALUE)!=null)
            {
            warnErr("Ambiguous specific type",begin+1);
            this.type=Session.types[c2.toInteger()];
            }
          }
        }
     else
       {
       stm.ss.spec.con(PN.VALUE).con(cType);
       if (stm.ss.spec.hasConnect(PN.VALUE))
         { c2=cType;
           stm.ss.spec.con(PN.VALUE);
           stm.ss.spec.see(cName);
           c1=stm.ss.spec.getFirst(PN.SVALUE);
           if (c1!=null && stm.ss.spec.getNext(PN.SVALUE)!=null)
               { warnErr("Ambiguous specific name "+stringName+"*",start);
                 cnc=c1;
               }
         }
       }
     // regain restores spec after the navigation above. Each branch calls it before its results
     // are used, and the catch below calls it too.
     stm.ss.spec.regain();
     }
   else
     {
     // Without '*', an untyped name known under NAME gives c1 as the name and c2 as its type. A
     // typed name is looked up among that type's values.
     if (cType==null)
     { stm.ss.spec.con(PN.NAME).con(cName);
       if (stm.ss.spec.hasConnect(PN.NAME))
         { c1=cName;
           stm.ss.spec.con(PN.NAME);
           c2=stm.ss.spec.getFirst(PN.SVALUE);
           if (stm.ss.spec.getNext(PN.SVALUE)!=null)
             { warnErr("Ambiguous specific type",begin+1);
               this.type=Session.types[c2.toInteger()];
             }
         }
     }
     else
     {
     stm.ss.spec.con(PN.VALUE).con(cType);
     if (stm.ss.spec.hasConnect(PN.VALUE))
       { c2=cType;
         stm.ss.spec.con(PN.VALUE);
         c1=stm.ss.spec.get(cName);
       }
     }
     stm.ss.spec.regain();
     }
   // With '*', finding no match makes the node NONE. Without '*', an unknown name is taken as a
   // new one. A matched reference takes over the stored concept and its spelling.
   if (c1==null)
     { if (ref)
         { warnErr("Unrecognized specific name "+stringName+"*",start);
           this.index=NONE;
           return; }
     } // otherwise a new name
   else if (ref)
     { cnc=c1; cName=c1; stringName=c1.toString(); }
   // A name with neither an explicit nor a stored type defaults to MULTITUDE, with type text
   // 'mul'. A stored type code becomes the node's index.
   if (c2==null)
     // new type
     { if (cType==null) { this.index=MULTITUDE; cType=new Concept(-index); this.type="mul"; } }
   else if (cType==null) { this.index=-c2.toInteger(); cType=c2; }
   switch (this.index)
     {
     // An external variable becomes a WORD whose concept keeps the '$' prefix.
     case CATEGORY: // External Variable
       this.index=WORD;
       cnc=new Concept("$"+stringName);
       return;
     // A procedure is accepted only when feature is exactly DESCRIPTIVE and the name already
     // exists.
     case PROCEDURE: // Procedure
       if (feature!=DESCRIPTIVE) { warnErr0("Unexpected procedure"); this.index=NONE; }
       else if (c1==null) { warnErr("Unrecognized procedure name",start); this.index=NONE; }
       return;
     case FILE: // File
       // A file specification needs the 8 bit in feature, the same value executeStatement1 assigns
       // before printing. An empty or blank file name is rejected.
       if ((feature&8)==0)
         { warnErr0("Unexpected file specification");
           this.index=NONE;
           return;
         }
       stringName=stringName.trim();
       if (stringName.equals(""))
         { warnErr0("Indefined file name");
           this.index=NONE;
           return;
         }
       file=new File(stringName);
       break;
     case BASE: // Base
       // A base is allowed only when feature holds nothing beyond DESCRIPTIVE and DECLARED.
       if ((feature&~(DESCRIPTIVE|DECLARED))!=0)
         { warnErr0("Unexpected base specification");
           this.index=NONE;
           return;
         }
       stringName=stringName.trim();
       // A name without a dot gets the .ass suffix: 'sales' becomes 'sales.ass', while 'sales.db'
       // and an empty name stay as they are.
       if (stringName.length()!=0 && stringName.indexOf('.')<0)
         stringName=stringName+".ass";
       stm.sNewBase=stringName;
       stm.ss.spec.con(PN.VALUE).con(cType);
       stm.ss.spec.con(PN.VALUE).con(cName);
       // scr_modify is decided from the RELATION mark on the base's entry. A plain description
       // modifies only when no mark exists. A declaration clears the mark and modifies. Feature 0
       // sets a mark and does not modify.
       if (feature==DESCRIPTIVE)
         { if (stm.ss.spec.hasConnect(PN.RELATION))
             stm.ss.scr_modify=false;
           else
             stm.ss.scr_modify=true;
         }
       else if ((feature&DECLARED)!=0)
         { stm.ss.spec.clearConnect(PN.RELATION);
           stm.ss.scr_modify=true;
         }
       else
         { stm.ss.spec.setConnect(PN.RELATION,new Concept());
           stm.ss.scr_modify=false;
         }
       stm.ss.spec.regain();
       break;
     }
   // A new name, or a name without a stored type, is recorded twice: as name to type under NAME
   // and as type to name under VALUE, so later lookups in either direction find it. The error
   // returns above skip this step, and so do the CATEGORY and PROCEDURE cases.
   if (c2==null || c1==null)
     {
     stm.ss.spec.con(PN.NAME).con(cName);
     stm.ss.spec.setConnect(PN.NAME,cType);
     stm.ss.spec.regain();
     stm.ss.spec.con(PN.VALUE).con(cType);
     stm.ss.spec.setConnect(PN.VALUE,cName);
     stm.ss.spec.regain();
     }
   }
 catch (IOException ioe)
   { ioe.printStackTrace(); stm.ss.spec.regain();
     warnErr0(ioe.toString()); this.index=NONE; }
   }

 /**
  * Checks the words, numbers, strings and quotes that make up a space-separated name. A word may
  * be followed by anything, a string only by strings and a quote only by quotes. Nothing may
  * follow a number. The first term that breaks these rules, or that pushes the summed term length
  * past PN.MAX_NAME_LENGTH, is reported and removed together with everything after it. For 'red 5
  * box', the term box is dropped.
  */
 void construeSpace(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   if ((feature&DESCRIPTIVE)!=0) stm.modify=true;
   int len=0;
   int firstType=0;
   Expression expr;
   scan:
   for (expr=(Expression)list.getFirst(); expr!=null
                                 ; expr=(Expression)list.getNext())
     { len+=expr.end-expr.begin;
       if (len>PN.MAX_NAME_LENGTH)
         { expr.warnErr0("Name length > PN.MAX_NAME_LENGTH("+PN.MAX_NAME_LENGTH+")");
           break;
         }
       expr.eContext=eContext;
       expr.feature=feature;
       switch (expr.index)
          {
          case NUMBER:
            { expr.construeNumber();
              String type=(expr.index==WORD) ? "word" : "number";
              // This break leaves only the switch, so the removed term is skipped and the scan
              // goes on with the next term.
              if (expr.index==NONE) { list.remove(); break; }
              if (firstType==QUOTE) { expr.warnErr0("Unexpected "+type+" after '...'* quote"); break scan; }
              if (firstType==STRING) { expr.warnErr0("Unexpected "+type+" after \"...\"* string"); break scan; }
              if (firstType==NUMBER) { expr.warnErr0("Unexpected "+type+" after #n* number"); break scan; }
              if (expr.index==NUMBER) firstType=NUMBER;
            }
            break;
          case STRING:
            expr.construeString();
            if (expr.index==NONE) { list.remove(); break; }
            if (firstType==QUOTE) { expr.warnErr0("Unexpected string after '...'* quote"); break scan; }
            if (firstType==NUMBER) { expr.warnErr0("Unexpected string after #n* number"); break scan; }
            firstType=STRING;
            break;
          case QUOTE:
            expr.construeQuote();
            if (expr.index==NONE) { list.remove(); break; }
            if (firstType==STRING) { expr.warnErr0("Unexpected quote after \"...\"* string"); break scan; }
            if (firstType==NUMBER) { expr.warnErr0("Unexpected quote after #n* number"); break scan; }
            firstType=QUOTE;
            break;
          case WORD:
            expr.construeWord();
            if (expr.index==NONE) { list.remove(); break; }
            if (firstType==QUOTE) { expr.warnErr0("Unexpected word after '...'* quote"); break scan; }
            if (firstType==STRING) { expr.warnErr0("Unexpected word after \"...\"* string"); break scan; }
            if (firstType==NUMBER) { expr.warnErr0("Unexpected word after #n* number"); break scan; }
            break;
          }
       }
     // drop the offending term and everything after it
     for (; expr!=null; expr=(Expression)list.getNext())
         list.remove();

   expr=(Expression)list.getFirst();
   if (expr==null) { return; }
   // When a single term is left, the node takes that term's concept as its own.
   if (!list.hasNext()) { cnc=expr.cnc; }
   }

 /**
  * Words, strings and quotes all use their raw source span, including any quote characters, as the
  * concept.
  */
 void construeWord()
   { cnc=new Concept(text.substring(begin,end));
   }

 /**
  * Parses the span as a numeric concept. A number that fails to parse is an error when it came
  * with '#' or '$', while a bare one is re-read as a word.
  */
 void construeNumber()
   { char look=text.charAt(begin);
     // A lone '#' keeps a null cnc, which makes executeDesignation query the database instead of
     // returning a literal.
     if (end-begin==1 && look=='#') return;
     String s=text.substring(begin,end);
     try { cnc=new Concept(s,true);
         }
     catch (NonRecognizableNumberException nre)
       { if (look=='#' || look=='$') { warnErr0(nre.getMessage()); index=NONE; }
         else { index=WORD; cnc=new Concept(text.substring(begin,end)); } // 1Kg3gramms
       }
   }

 void construeString()
   { cnc=new Concept(text.substring(begin,end));
   }

 void construeQuote()
   { cnc=new Concept(text.substring(begin,end));
   }

 /**
  * The parser leaves the braced content as the last operand. Its operands are lifted into this
  * node, and end moves past the closing brace. Each operand is construed in this node's context,
  * and empty ones are removed.
  */
 void construeBrace(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   if ((feature&DESCRIPTIVE)!=0) stm.modify=true;
   // & binds tighter than |, so this is (feature&DESCRIPTIVE)|CONJUNCTIVE: only the DESCRIPTIVE
   // bit is inherited.
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr=(Expression)list.getLast();
   end=expr.end+1;
   list=expr.list;
   for (expr=(Expression)list.getFirst(); expr!=null;
        expr=(Expression)list.getNext())
     { expr.construe(eContext,feature1);
       // An operand with a copula has already reported its own error while construing, so only a
       // bare empty operand is reported here.
       if (expr.index==NONE)
         { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
           list.remove();
         }
     }
   }

 /**
  * Works like construeBrace, but the operands get no context and the statement is not marked as
  * modified.
  */
 void construeBracket(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr=(Expression)list.getLast();
   end=expr.end+1;
   list=expr.list;
   for (expr=(Expression)list.getFirst(); expr!=null;
        expr=(Expression)list.getNext())
     { expr.construe(null,feature1);
       if (expr.index==NONE)
         { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
           list.remove();
         }
     }
   }

 /**
  * A parenthesis after a non-empty first operand is first tried as a procedure call. If the name
  * resolves to a multitude instead, the node becomes a PARENTHESIS_TERM whose content is a comma
  * list. Otherwise the content's operands are lifted in, and empty operands after the first are
  * removed.
  */
 void construeParenthesis(Expression eContext,int feature) throws IOException
   {
   Expression expr=(Expression)list.getFirst();
   if (expr.index!=NONE) { construeProcedure(eContext,feature); if (expr.index!=MULTITUDE) return; }
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr1=(Expression)list.getLast();
   end=expr1.end+1;
   // The content is construed as a comma list and relabelled PARENTHESIS, or dropped when it comes
   // out empty.
   if (expr.index==MULTITUDE)
     {
     index=PARENTHESIS_TERM;
     expr1.construeComma(eContext,feature1);
     if (expr1.index==NONE) list.remove();
     else expr1.index=PARENTHESIS;
     }
   else
     {
     list=expr1.list;
     int e=0;
     for (expr=(Expression)list.getFirst(); expr!=null;
          expr=(Expression)list.getNext())
       { expr.construe(null,feature1);
         ++e;
         // A leading empty operand is kept as a placeholder.
         if (expr.index==NONE)
           if (e>1)
             {
             if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
             list.remove();
             }
         }
     }
   }

 /**
  * Resolves the first operand as a specification. Only a PROCEDURE kind goes on; a MULTITUDE is
  * left for construeParenthesis, and anything else makes the node NONE. A procedure takes the
  * name's begin and concept, adopts the formal parameter list as its own operands, and hands
  * itself to a new Procedure.
  */
 void construeProcedure(Expression eContext,int feature) throws IOException
   {
   this.eContext=eContext; this.feature=feature;
   Expression expr=(Expression)list.getFirst(); // procedure name
   expr.construeSpecific(eContext,feature);
   if (expr.index==NONE) { index= NONE; return; }
   else if (expr.index==MULTITUDE) return; else if (expr.index!=PROCEDURE) { expr.warnErr("Unrecognized procedure name",expr.begin+1); this.index= NONE; }
   else
     {
     // A procedure is refused when the statement already has a root.
     if (stm.root!=null) { warnErr0("Unexpected procedure"); index=NONE; return; }
     begin=expr.begin; this.index=PROCEDURE; cnc=expr.cnc;
     expr=(Expression)list.getNext(); // formal parameter list
     Expression expr1=(Expression)(expr.list).getLast();
     // When the last parameter is empty, end is placed one past that parameter's begin instead of
     // after the whole parenthesis.
     if (expr1.index==NONE) end=expr1.begin+1;
     else end=expr.end+1;
     list=expr.list;
     stm.proc=new Procedure(this);
     stm.proc.construe();
     }
   }

 /**
  * The first operand is kept even if it comes out NONE, because the request and describe paths
  * read a NONE first operand as having no subject. Later empty operands are removed.
  */
 void construeParenthesisTerm(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   Expression expr=(Expression)list.getFirst();
   expr.construe(eContext,feature);
   expr=(Expression)list.getNext();
   while (expr!=null)
     { expr.construe(eContext,feature);
       if (expr.index==NONE) list.remove();
       expr=(Expression)list.getNext();
     }
   }

 /**
  * Construes both ends of a '^' range. Any operands between the two ends are extra '^' ranges;
  * each is reported at the preceding operand's end and removed, so 'a^b^c' keeps a and c.
  */
 void construeRange(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr2=(Expression)list.getLast();
   expr2.construe(eContext,feature1);
   Expression expr1=(Expression)list.getFirst();
   expr1.construe(eContext,feature1);
   Expression prev=expr1;
   Expression expr=(Expression)list.getNext();
   while (expr!=expr2)
     { prev.warnErr1("Surplus '^' range");
       prev=expr;
       list.remove();
       expr=(Expression)list.getNext();
     }
   // When both ends are empty, the range is reported and its last operand removed.
   if (expr1.index==NONE && expr2.index==NONE)
     {
     warnErr0("Unexpected '^' range");
     list.remove();
     }
   }

 /**
  * Construes a ':' chain, giving each operand the previous one as its context so that failure
  * messages show the path. Only the first and the last operand may stay NONE. An empty operand in
  * between is removed, and reported when it is bare.
  */
 void construeColon(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   Expression expr,expr0=null;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   expr=(Expression)list.getFirst();
   while (expr!=null)
     { expr.construe(eContext,feature1);
       // A trailing empty operand ends construing and stays in the list.
       if (expr.index==NONE)
         { if (!list.hasNext()) return;
           if (expr0!=null)
             {
             if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
             list.remove();
             expr=(Expression)list.getNext(); continue;
             }
         }
       if (expr0==null) expr0=expr;
       eContext=expr;
       expr=(Expression)list.getNext();
       }
   }

 /**
  * Construes 'a/b' or 'a/b/c', with at most three operands. Construing stops at an empty operand
  * that carries a copula, or at the second empty operand in a row, and everything after the stop
  * is removed. A fourth operand is reported as redundant.
  */
 void construeDivide(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   // (feature&~DESCRIPTIVE&DESCRIPTIVE) is 0 for any feature, so the operands are construed with
   // CONJUNCTIVE alone.
   int feature1=feature&~DESCRIPTIVE&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr=null;
   int N=0; expr=(Expression)list.getFirst(); boolean d=false;
   for (; expr!=null; expr=(Expression)list.getNext())
     { expr.construe(eContext,feature1);
       if (expr.index==NONE && expr.copula!=null) { list.remove(); break; }
       if (expr.index==NONE && d) { expr.warnErr0("Unexpected indefinitude"); list.remove(); break; }
       ++N;
       if (N==3) break;
       d=expr.index==NONE;
       eContext=expr;
       }
   // expr is still the third operand here, so the warning points at its end.
   if (N==3) if (list.hasNext()) expr.warnErr1("Redundant '/' divider");
   expr=(Expression)list.getNext();
   while (expr!=null)
        { list.remove();
          expr=(Expression)list.getNext();
        }
   }

 /**
  * Only the last operand is construed. The first is kept as written, and executeLeftSlash tests it
  * for NONE.
  */
 void construeLeftSlash(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr1=(Expression)list.getLast();
   expr1.construe(eContext,feature1);
   if (expr1.index==NONE) { this.index=NONE; if (expr1.copula==null) expr1.warnErr0("Unexpected indefinitude"); }
   }

 /**
  * The first operand is construed in this node's context and decides whether the node survives.
  * The filters after it get no context and are removed only when they come out empty with a
  * copula.
  */
 void construeRightSlash(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr1=(Expression)list.getFirst();
   expr1.construe(eContext,feature1);
   if (expr1.index==NONE) this.index=NONE;
   Expression expr=(Expression)list.getNext();
   expr.construe(null,feature1);
   expr=(Expression)list.getNext();
   while (expr!=null)
     { expr.construe(null,feature1);
       if (expr.index==NONE && expr.copula!=null) list.remove();
       expr=(Expression)list.getNext();
       }
   }

 /**
  * Construes the last operand of an extraction. With '~' it is construed without DESCRIPTIVE, and
  * because that bit is cleared only a base passes. Under DECLARED the symbol is reported, the
  * first operand is removed, and the last is construed with the full feature. Otherwise the last
  * operand is construed with no feature bits, and a base marks the script as not modifying.
  */
 void construeExtraction(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1;
   Expression expr1=(Expression)list.getLast();
   if (copula.look=='~')
     {
     feature1=feature&~DESCRIPTIVE;
     expr1.construe(eContext,feature1);
     if (expr1.index!=BASE && feature1!=DESCRIPTIVE)
       { warnErr("Unexpected '"+copula.look+"' symbol",copula.position); index=NONE; }
     return;
     }
   else if ((feature&DECLARED)!=0)
     {
     warnErr("Unexpected '"+copula.look+"' symbol",copula.position);
     list.getFirst(); list.remove();
     expr1.construe(eContext,feature);
     return;
     }
   feature1=feature&0;
   expr1.construe(eContext,feature1);
   if (expr1.index==NONE)
     { if (expr1.copula==null) expr1.warnErr0("Unexpected indefinitude");
       index=NONE; return; }
   else if (expr1.index==BASE)
     { stm.ss.scr_modify=false;
       stm.scr.modifyCount++;
     }
   }

 /**
  * Construes the declared operand with DECLARED added. '~' clears DESCRIPTIVE and any other symbol
  * sets it. CONJUNCTIVE is added unless the incoming feature carried DESCRIPTIVE. For feature 0
  * without '~' this gives CONJUNCTIVE|DESCRIPTIVE|DECLARED; for DESCRIPTIVE with '~' it gives only
  * DECLARED.
  */
 void construeDeclaration(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE;
   if (feature1!=DESCRIPTIVE) feature1|=CONJUNCTIVE;
   if (copula.look=='~') feature1=(feature1&~DESCRIPTIVE);
   else feature1|=DESCRIPTIVE;
   feature1=feature1|DECLARED;
   Expression expr=(Expression)list.getFirst();
   expr.construe(eContext,feature1);
   if (expr.index==NONE)
     { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
       index=NONE; return; }
   // A base declaration marks the script as modifying; any other descriptive declaration marks the
   // statement instead.
   if (expr.index==BASE)
     { stm.ss.scr_modify=true;
       stm.scr.modifyCount++;
     }
   else if ((feature1&DESCRIPTIVE)!=0) stm.modify=true;
   }

 /**
  * Construes an assignment ('=') or a removal (its inverse) in descriptive mode. The left side is
  * kept even when it is empty, in which case the node itself becomes NONE. Empty right-hand
  * operands are removed.
  */
 void construeAssignement(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1;
   // Worked out, feature1 is CONJUNCTIVE for the inverse and DESCRIPTIVE|CONJUNCTIVE for '=',
   // whatever feature was.
   if (index==INEQUALITY) { feature1=(feature&DESCRIPTIVE)&~DESCRIPTIVE; }
   else { feature1=(feature&DESCRIPTIVE)|DESCRIPTIVE; }
   feature1|=CONJUNCTIVE;
   Expression first=(Expression)list.getFirst();
   first.construe(eContext,feature1);
   Expression expr=(Expression)list.getNext();
   while (expr!=null)
     { expr.construe(eContext,feature1);
       if (expr.index==NONE)
         { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
           list.remove();
         }
       expr=(Expression)list.getNext();
       }
   if (first.index==NONE) index=NONE;
   }

 /**
  * Construes a comparison: the first operand is kept as it is, and empty later operands are
  * removed.
  */
 void construeEquality(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   int feature1=feature&DESCRIPTIVE|CONJUNCTIVE;
   Expression expr=(Expression)list.getFirst();
   expr.construe(eContext,feature1);
   expr=(Expression)list.getNext();
   while (expr!=null)
     { expr.construe(eContext,feature1);
       if (expr.index==NONE)
         { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
           list.remove();
         }
       expr=(Expression)list.getNext();
       }
   }

 /**
  * Construes each comma-separated operand with the unchanged feature and drops the empty ones.
  */
 void construeComma(Expression eContext,int feature)
   {
   this.eContext=eContext; this.feature=feature;
   Expression expr=(Expression)list.getFirst(); // first operand
   while (expr!=null)
     { expr.construe(eContext,feature);
       if (expr.index==NONE)
         { if (expr.copula==null) expr.warnErr0("Unexpected indefinitude");
           list.remove();
         }
       expr=(Expression)list.getNext();
       }
   }

 void executeStatement()
   { executeStatement(null); }

 /**
  * Runs a whole statement. Kinds ordered below COMMA run once. The rest are run operand by
  * operand: each result is merged into ass, the operand's own result is cleared, and memory is
  * checked after each operand. On an unexpected exception, all results in the subtree are cleared
  * before the Error is reported.
  */
 void executeStatement(Association a)
   {
   try { if (index<COMMA) executeStatement1(a);
         else
           {
           Expression expr;
           Long1 mem=Memory.init();
           expr=(Expression)list.getFirst();
           for (; expr!=null; expr=(Expression)list.getNext())
             { if (expr.executeStatement1(a))
                 { if (ass==null) ass=expr.ass;
                   else { ass.set(expr.ass); }
                   expr.ass=null;
                 }
               controlMemory(mem,list);
               }
           }
       }
   catch (ZException pe)
     { throw pe; }
   catch (Exception ge)
     {
     ge.printStackTrace();
     freeInnerExpression();
     new Error(ge,stm,begin);
     throw new ZException(ge.toString());
     }
   }

 /**
  * Logs in first when needLogin asks for it. A descriptive extraction of anything other than a
  * base is not executed but printed through the printEquality system procedure, with feature
  * changed to 8. It returns false because it yields no association.
  */
 boolean executeStatement1(Association a)
   {
   if (needLogin()) new Procedure("login",this).execute();
   if ((index==EXTRACTION) && (feature==DESCRIPTIVE) &&( ((Expression)list.getLast()).index!=BASE))
     {
     feature=8;
     Procedure p=new Procedure("printEquality",this); // system procedure
     p.equality=true;
     p.execute();
     return false;
     }
   else return execute(a);
   }

 /**
  * No login is needed when access is 1, for the procedure whose proc.index is 13, or when the
  * operand that matters is a base. That operand is the last one of an extraction, the first of a
  * declaration, or the node itself.
  */
 boolean needLogin()
   { Expression expr;
     if (stm.ss.access==1) return false;
     if (index==PROCEDURE && stm.proc.index==13) return false;
     if (index==EXTRACTION) expr=(Expression)list.getLast(); // Extraction
     else if (index==DECLARATION) expr=(Expression)list.getFirst(); // Declaration
     else expr=this;
     if (expr.index==BASE) return false;
     return true;
     }

 boolean execute()
   { return execute(null); }

 /**
  * Same wrapper as construe, but it reports a Failure, and freeInnerExpression drops partial
  * results first.
  */
 boolean execute(Association a)
   { try { return execute1(a); }
      catch (ZException pe)
        { throw pe; }
      catch (Exception ge)
        {
        ge.printStackTrace();
        freeInnerExpression();
        new Failure(ge,stm,begin);
        throw new ZException(ge.toString());
        }
   }

 Association association()
   {
   return ass;
   }

 /**
  * Dispatches on index. Each method leaves its result in ass and returns true when the result
  * holds something. BASE opens the pending base for modification and returns false, because it
  * yields nothing.
  */
 boolean execute1(Association a) throws IOException
  {
  switch (index)
     {
     case NONE: return executeNone(a);
     case PROCEDURE: return stm.proc.execute();
     case MULTITUDE: return executeMultitude(a);
     case BASE: stm.ss.openModify(stm.sNewBase); return false;
     case ELLIPSIS: return executeEllipsis(a);
     case NUMBER:
     case STRING: return executeDesignation(a);
     case QUOTE: return executeQuote(a);
     case WORD: return executeWord(a);
     case SPACE: return executeSpace(a);
     case BRACE: return executeBrace(a);
     case BRACKET: return executeBracket(a);
     case PARENTHESIS_TERM: return executeParenthesisTerm(a);
     case RANGE: return executeRange(a);
     case COLON: return executeColon(a);
     case DIVIDE: return executeDivide(a);
     case LEFT_SLASH: return executeLeftSlash(a);
     case RIGHT_SLASH: return executeRightSlash(a);
     case EXTRACTION: return executeExtraction(a);
     // With DESCRIPTIVE set, the inverse symbol removes and '=' assigns; without it, both compare.
     case INEQUALITY: if ((feature&DESCRIPTIVE)==0) return executeInEquality(a);
              else return executeSubtruction(a);
     case EQUALITY: if ((feature&DESCRIPTIVE)==0) return executeEquality(a);
              else return executeAssignement(a);
     case DECLARATION: return executeDeclaration(a);
     case COMMA: return executeComma(a);
     }
   return false;
   }

 /**
  * An empty operand stands for its context. A request returns a itself; a description inserts a
  * new designation object under a with no concept.
  */
 boolean executeNone(Association a) throws IOException
   { if ((feature&DESCRIPTIVE)==0) return requestNone(a);
     else return describeNone(a); }

 boolean requestNone(Association a) throws IOException
   { ass=a;
     return yields1(); }

 boolean describeNone(Association a) throws IOException
   { ass=stm.ss.db.insertDesObject(a,null);
     return yields1(); }

 /**
  * Uses the multitude named by cnc, which must be non-empty. Without a context, or when
  * designated, the result is get() of that multitude. Under a context it is selected, or inserted,
  * as a class of a.
  */
 boolean executeMultitude(Association a) throws IOException
   { ass=mul(cnc.toString());
     if (!yields()) return false;
     if (a==null || designated) ass=ass.get();
     else
       { if ((feature&DESCRIPTIVE)==0) ass=stm.ss.db.selectClass(a,ass);
         else ass=stm.ss.db.insertClass(a,ass);
         return yields1();
         }
     return true; }

 /**
  * Returns the session's association for multitude s. The first time, it creates and registers an
  * empty, complete one, so later calls share it.
  */
 Association mul(String s)
   {
   Association a=(Association)stm.ss.mh.associations.get(s);
   if (a==null)
     {
     a=new Association();
     a.setComplete(true);
     stm.ss.mh.associations.put(s,a);
     }
   return a;
   }

 boolean executeEllipsis(Association a) throws IOException
   { ass=stm.ss.db.selectAllObjects(a); return yields1(); }

 /**
  * A number or string with a concept, and with either no context or designated set, yields an
  * association holding just that concept. Otherwise the designation object is selected under a, or
  * inserted when describing.
  */
 boolean executeDesignation(Association a) throws IOException
   { if (cnc!=null) if (a==null || designated)
       { ass=new Association(); ass.set(cnc); return true;}
     if ((feature&DESCRIPTIVE)==0) ass=stm.ss.db.selectDesObject(a,cnc);
     else ass=stm.ss.db.insertDesObject(a,cnc);
     return yields1(); }

 /**
  * Quotes and words return their concept directly only when designated. Otherwise they select or
  * insert a denotation object, whether or not there is a context.
  */
 boolean executeQuote(Association a) throws IOException
   { if (cnc!=null) if (designated)
       { ass=new Association(); ass.set(cnc); return true;}
     if ((feature&DESCRIPTIVE)==0) ass=stm.ss.db.selectDenObject(a,cnc);
     else ass=stm.ss.db.insertDenObject(a,cnc);
     return yields1(); }

 boolean executeWord(Association a) throws IOException
   { if (cnc!=null) if (designated)
       { ass=new Association(); ass.set(cnc); return true;}
     if ((feature&DESCRIPTIVE)==0) ass=stm.ss.db.selectDenObject(a,cnc);
     else ass=stm.ss.db.insertDenObject(a,cnc);
     return yields1(); }

 /**
  * A multi-term name is handled by Combination, which receives this node's operands and designated
  * flag.
  */
 boolean executeSpace(Association a) throws IOException
   { Combination c=new Combination(a,list);
     c.designated=designated;
     if ((feature&DESCRIPTIVE)==0) ass=c.request(stm.ss.db);
     else ass=c.describe(stm.ss.db);
     return yields1(); }

 /**
  * Runs each operand in context a and unites the results. When the merged result and the new one
  * differ in sense1, both are first reduced to values. The result with the lower resolution
  * receives the other at the higher resolution: with 2 and 5, the 5 result is merged into the 2
  * one at resolution 5. Failed operands are skipped, and the method returns true when any operand
  * gave a result.
  */
 boolean executeBrace(Association a) throws IOException
   { Expression expr;
     Long1 mem=Memory.init();
     expr=(Expression)list.getFirst();
     for (; expr!=null; expr=(Expression)list.getNext())
       { expr.designated=designated;
         if (expr.execute(a))
           {
           if (ass==null) ass=expr.ass;
           else
             { if (ass.getSense1()!=expr.ass.getSense1()) { deriveCValue(); expr.deriveCValue(); }
               if (ass.getResolution()<=expr.ass.getResolution())
                 {
                 ass.set(expr.ass,PN.VALUE,PN.OWN,expr.ass.getResolution());
                 }
               else
                 {
                 expr.ass.set(ass,PN.VALUE,PN.OWN,ass.getResolution());
                 ass=expr.ass;
                 }
             }
           expr.ass=null;
           controlMemory(mem,a);
           }
       }
     if (ass!=null) ass.setComplete(true);
     return ass!=null; }

 /**
  * Unless sense0 is already OWN, looks the result up through base.getBy from VALUE to OWN and
  * replaces ass with that, keeping the sense and resolution.
  */
 boolean deriveCName() throws IOException
   {
   if (ass.getSense0()==PN.OWN) return true;
   PList list=new PList();
   list.add(PN.VALUE,null);
   Association a=stm.ss.db.base.getBy(ass,PN.VALUE,PN.OWN,0,list);
   a.setSense(ass.getSense());
   a.setResolution(ass.getResolution());
   ass=a;
   return yields1();
   }

 boolean deriveCValue() throws IOException
   { return deriveCValue(false); }

 /**
  * A result whose sense1 is VALUE is resolved into the values themselves through base.get, keeping
  * its resolution; other results are only checked for content. With b, the emptiness check goes
  * through yields1, which also clears ass. Without b, an empty result is reported but ass is not
  * cleared.
  */
 boolean deriveCValue(boolean b) throws IOException
   {
   ass.setComplete(true);
   if (ass.getSense1()!=PN.VALUE) return ass.has();
   int resolution=ass.getResolution();
   ass=stm.ss.db.base.get(ass);
   ass.setResolution(resolution);
   if (b) return yields1();
   else if (ass.has()) return true;
   if (feature!=DESCRIPTIVE) warnFail(eContext,"");
   return false;
   }

 /**
  * Works like executeBrace, but each operand runs with no context and designated is not passed on.
  * The union is then reduced to values and used as a class of a, selected or inserted depending on
  * the mode.
  */
 boolean executeBracket(Association a) throws IOException
   { Expression expr;
     Long1 mem=Memory.init();
     expr=(Expression)list.getFirst();
     for (; expr!=null; expr=(Expression)list.getNext())
       {
       if (expr.execute(null))
         {
         if (ass==null) ass=expr.ass;
         else
           { if (ass.getSense1()!=expr.ass.getSense1()) { deriveCValue(); expr.deriveCValue(); }
             if (ass.getResolution()<=expr.ass.getResolution())
               {
               ass.set(expr.ass,PN.VALUE,PN.OWN,expr.ass.getResolution());
               }
             else
               {
               expr.ass.set(ass,PN.VALUE,PN.OWN,ass.getResolution());
               ass=expr.ass;
               }
           }
         expr.ass=null;
         controlMemory(mem,a);
         }
       }
     if (ass==null) return false;
     deriveCValue();
     if ((feature&DESCRIPTIVE)==0) ass=stm.ss.db.selectClass(a,ass);
     else ass=stm.ss.db.insertClass(a,ass);
     return yields1(); }

 boolean executeParenthesisTerm(Association a) throws IOException
   { if ((feature&DESCRIPTIVE)==0) return requestParenthesisTerm(a);
     else return describeParenthesisTerm(a); }

 /**
  * Requests objects by relation schema. The first operand gives the subject; when it is empty and
  * there is no real context, the subject is an empty association. Each item of each following term
  * is run with no context and collected twice: its result as a RELATION cue, and the item itself
  * for messages. An empty item adds a null cue and closes its term. Any item that fails makes the
  * whole request fail.
  */
 boolean requestParenthesisTerm(Association a) throws IOException
   {
   Expression first=(Expression)list.getFirst();
   if (first.index==NONE && (a==null || a==PN.aNull)) ass=new Association();
   else { if (!first.execute(a)) { return false; } ass=first.ass; first.ass=null; }
   PList plMulCueDes=new PList();
   PList plMulCueDen=new PList();
   Long1 mem=Memory.init();
   Expression next=(Expression)list.getNext();
   while (next!=null)
     { PList terms=next.list;
       Expression expr=(Expression)terms.getFirst();
       for (; expr!=null; expr=(Expression)terms.getNext())
         { if (expr.index==NONE)
             { plMulCueDes.add(PN.RELATION,null); break;
               }
           if (!expr.execute(null)) { ass=null; return false; }
           plMulCueDes.add(PN.RELATION,expr.ass);
           expr.ass=null;
           plMulCueDen.add(expr);
           Memory.control(mem,ass,plMulCueDes);
           }
       next=(Expression)list.getNext();
       }
   // Success needs plMulCueDen to be empty after selectSchema and a non-null schema list.
   // Otherwise the items still in plMulCueDen are listed in the failure message.
   PList aList=stm.ss.db.selectSchema(ass,plMulCueDes,plMulCueDen);
   if (plMulCueDen.isEmpty() && aList!=null)
     { ass=stm.ss.db.selectRelation(ass,aList);
       return yields1();
       }
   else { first.warnFail("",plMulCueDen,"Non-existent schema");
	      ass=null; return false; }
   }

 /**
  * Describes objects by relation schema. An empty first operand means the object is found or
  * created from the key in the second operand, which that call consumes; without further terms,
  * that object is the result. Unlike the request path, items that fail are skipped, and a partly
  * describable schema is reported but still inserted.
  */
 boolean describeParenthesisTerm(Association a) throws IOException
   {
   Expression first=(Expression)list.getFirst();
   if (first.index==NONE)
     { if (!executeKeyParenthesisTerm(a,first,(Expression)list.getNext()))
         { return false; }
       if (!(list.hasNext())) return true;
     }
   else { if (!first.execute(a)) { return false; } ass=first.ass; first.ass=null; }
   PList plMulCueDes=new PList();
   PList plMulCueDen=new PList();
   Long1 mem=Memory.init();
   Expression next=(Expression)list.getNext();
   while (next!=null)
     { PList terms=next.list;
       Expression expr=(Expression)terms.getFirst();
       for (; expr!=null; expr=(Expression)terms.getNext())
         { if (expr.index==NONE)
             {
               plMulCueDes.add(PN.RELATION,null);
               break;
               }
           if (!expr.execute(null)) continue;
           plMulCueDes.add(PN.RELATION,expr.ass);
           expr.ass=null;
           plMulCueDen.add(expr);
           Memory.control(mem,ass,plMulCueDes);
           }
       next=(Expression)list.getNext();
       }
   PList aList=stm.ss.db.insertSchema(ass,plMulCueDes,plMulCueDen);
   if (!plMulCueDen.isEmpty())
     first.warnFail("",plMulCueDen,"Non-describable schema");
   if (aList!=null) { stm.ss.db.insertContent0(ass,aList); stm.ss.db.insertRelation(ass,aList); }
   return yields1();
   }

 /**
  * Finds or creates the object named by the key items in expr2. An empty first item creates a new
  * designation object at once. Otherwise the items' results are looked up, under PN.NUMBER when
  * there is no real context or under a otherwise, and an existing match is returned. If nothing
  * matches, a new object is inserted with the schema; an undescribable schema removes that object
  * again and fails.
  */
 boolean executeKeyParenthesisTerm(Association a,Expression expr,Expression expr2) throws IOException
   {
   PList list=expr2.list;
   expr=(Expression)list.getFirst();
   if (expr.index==NONE)
     {
     ass=stm.ss.db.insertDesObject(a,null);
     return true;
     }
   PList plMulCueDes=new PList();
   PList plMulCueDen=new PList();
   Long1 mem=Memory.init();
   for (; expr!=null; expr=(Expression)list.getNext())
     { if (!expr.execute(null)) { return false; }
       plMulCueDes.add(PN.RELATION,expr.ass);
       expr.ass=null;
       plMulCueDen.add(expr);
       Memory.control(mem,stm.ss.db.base,plMulCueDes);
       }
   if (a==null || a==PN.aNull)
     {
     stm.ss.db.base.see(PN.NUMBER);
     ass=stm.ss.db.base.getBy(PN.SVALUE,plMulCueDes);
     stm.ss.db.base.see();
     }
   else ass=stm.ss.db.base.getBy(a,plMulCueDes);
   if (ass.has()) return true;
   ass=stm.ss.db.insertDesObject(a,null);
   PList aList=stm.ss.db.insertSchema(ass,plMulCueDes,plMulCueDen);
   if (!plMulCueDen.isEmpty())
     { warnFail("",plMulCueDen,"Non-describable schema");
       stm.ss.db.base.clear(ass);
       ass=null;
       return false;
       }
   if (aList!=null) { stm.ss.db.insertContent0(ass,aList); stm.ss.db.insertRelation(ass,aList); }
   return yields1();
   }

 /**
  * Two empty ends select everything: the whole base, or get() of a with VALUE sense. When a given
  * end has no literal concept, or the context is aNull, each given end is run and reduced to
  * values before selectInterval. Otherwise the interval is selected by the two concepts, and an
  * empty end passes its concept as it is.
  */
 boolean executeRange(Association a) throws IOException
   {
   Expression expr1=(Expression)list.getFirst();
   Expression expr2=(Expression)list.getNext();
   if (expr1.index==NONE && expr2.index==NONE)
     { if (a==null || a==PN.aNull) ass=stm.ss.db.base.get();
       else { ass=a.get(); ass.setSense(PN.VALUE); }
       return yields1(); }
   if ((expr1.cnc==null && expr1.index!=NONE) || (expr2.cnc==null && expr2.index!=NONE) ||
       (a!=null && a==PN.aNull))
     { if (expr1.index!=NONE) if (!expr1.execute(a) || !expr1.deriveCValue()) return false;
       if (expr2.index!=NONE) if (!expr2.execute(a) || !expr2.deriveCValue()) return false;
       ass=stm.ss.db.selectInterval(a,expr1.ass,expr2.ass);
       }
   else
     ass=stm.ss.db.selectLevelInterval(a,expr1.cnc,expr2.cnc);
   expr1.ass=null; expr2.ass=null;
   return yields1();
   }

 /**
  * Walks a ':' path. Each operand runs in the context of the previous result, whose sense is first
  * set to VALUE, or to OWN|VALUE when the previous operand is an unaided parenthesis term. A
  * leading empty operand with no context starts from aNull. The caller's a is mutated on the way,
  * and its sense is restored at the end.
  */
 boolean executeColon(Association a) throws IOException
   {
   Expression expr,pred=null; boolean wPred;
   int sense=0;
   Long1 mem=Memory.init();
   if (a!=null) sense=a.getSense();
   ass=a;
   expr=(Expression)list.getFirst(); // first operand
   if (expr.index==NONE)
     { if (ass==null) ass=PN.aNull;
       pred=expr;
       expr=(Expression)list.getNext();
       }
   wPred=false;
   for (; expr!=null; expr=(Expression)list.getNext())
     { if (ass!=null && ass!=PN.aNull)
         { if (pred!=null && pred.unaided()) { ass.setSense(PN.OWN | PN.VALUE); wPred=true; }
           else ass.setSense(PN.VALUE);
         }
       if (expr.index==NONE)
         { if (!list.hasNext()) break; }
       else
         {
         pred=expr;
         // An ellipsis with no real context becomes a select of all objects, chosen by what
         // follows it: with no context, an empty operand; after a leading empty operand, either
         // nothing or an empty operand. In other cases the list is stepped back, so the ellipsis
         // itself is executed and the following getNext returns the operand after it again.
         if (expr.index==ELLIPSIS && (ass==null || ass==PN.aNull))
           { Expression next=(Expression)list.getNext();
             if (ass==null)
               { if (next.index==NONE)
                   { ass=stm.ss.db.selectAllObjects(null,PN.aNull); break; }
               }
             else if (ass==PN.aNull)
               { if (next==null)
                   { ass=stm.ss.db.selectAllObjects(PN.aNull,null); break; }
                 if (next.index==NONE)
                   { ass=stm.ss.db.selectAllObjects(PN.aNull,PN.aNull); break; }
               }
             expr=(Expression)list.getBack();
             }
         // When the preceding operand was unaided, a failing step keeps the previous result with
         // OWN sense; otherwise the whole path fails.
         if (!expr.execute(ass))
           { if (wPred) { ass.setSense(PN.OWN); break; }
             ass=null; break;
           }
         ass=expr.ass;
         expr.ass=null;
         controlMemory(mem);
         }
     }
   if (a!=null) a.setSense(sense);
   if (ass==null) { return false; }
   return yields1();
   }

 /**
  * True for a parenthesis term in which some term after the first begins with an empty item.
  */
 boolean unaided()
   { Expression expr;
     if (index!=PARENTHESIS_TERM) return false;
     expr=(Expression)list.getFirst();
     expr=(Expression)list.getNext();
     while (expr!=null)
       { if (((Expression)expr.list.getFirst()).index==NONE) return true;
         expr=(Expression)list.getNext();
         }
     return false;
     }

 /**
  * Evaluates the '/' forms. 'x/' gives the current value of x. '/y' and 'x/y' run the operands as
  * a ':' path. '/y' also narrows the result by definitions collected in DB.def, and 'x/y' then
  * takes the value keyed by x. '/y/' runs the path without its last operand, which is restored on
  * every return, and gives its current value. 'x/y/z' runs z in the context of x's value and takes
  * the value keyed by x.
  */
 boolean executeDivide(Association a) throws IOException
   {
     Expression expr,expr0;
     Expression expr2;
     expr0=(Expression)list.getFirst();
     expr=(Expression)list.getNext();
     expr2=(Expression)list.getNext();
     DataBase DB=stm.ss.db;
     Association defHolder=new Association();
     if (expr2==null)
       { if (expr.index==NONE)
           { boolean b; if (b=expr0.execute(a)) b=expr0.deriveCValue(); Association key=expr0.ass; expr0.ass=null; if (!b) return false; ass=DB.selectCValue(key); }
         else if (expr0.index==NONE)
           { DB.def=defHolder; boolean b; if ((b=executeColon(a)) && (b=deriveCValue())) b=deriveCName(); DB.def=null; if (!b) return false;
             if (defHolder.has()) ass=ass.get(defHolder,PN.VALUE,PN.OWN,PN.OWN,-1,0);
           }
         else
           { if (!executeColon(a)) return false;
             boolean b; if (b=expr0.execute(a)) b=expr0.deriveCValue(); Association key=expr0.ass; expr0.ass=null;
             if (b) ass=ass.getValue(key); else ass=null;
           }
         return yields1();
       }
     else if (expr0.index==NONE && expr2.index==NONE)
       { list.remove(); // expr2
           DB.def=defHolder;
           boolean b; if ((b=executeColon(a)) && (b=deriveCValue())) b=deriveCName();
           DB.def=null;
           // expr2 goes back at the end of the list before each return, so the node can be run or
           // printed again.
           if (!b) { list.add(copula.look,expr2); return false; }
           if (defHolder.has()) ass=ass.get(defHolder,PN.VALUE,PN.OWN,PN.OWN,-1,0);
           if (!ass.has())
                { yields1(); list.add(copula.look,expr2); return false; }
           list.add(copula.look,expr2);
           ass=DB.selectCValue(ass);
           return yields1();
       }
     boolean b; if (b=expr0.execute(a)) b=expr0.deriveCValue();
     if (!b) return false;
     Association key=expr0.ass;
       key.setSense(PN.VALUE); expr0.ass=null;
       DB.def=defHolder; boolean c; if (c=expr2.execute(key)) c=expr2.deriveCValue(); DB.def=null;
       if (!c) return false;
       if (defHolder.has())
          ass=expr2.ass.get(defHolder,PN.VALUE,PN.OWN,PN.OWN,-1,0);
       expr2.ass=null;
       // On an empty result, the key operand is taken out while yields1 reports the failure, so
       // the message omits it. It is then put back at the head.
       if (!ass.has()) { list.getFirst(); list.remove(); yields1();
                         list.getFirst(); list.insert(expr0);
       return false; }
       ass=ass.getValue(key); return yields1();
   }

 /**
  * Finds the last operand and the copula character that joined it, runs that operand, and applies
  * the character. With an empty first operand, a backslash sets resolution -1 and '|' sets it to
  * 1. Otherwise a backslash takes names, and '|' takes the mean of the derived values.
  */
 boolean executeLeftSlash(Association a) throws IOException
   {
   Expression expr;
   char look='\0';

   Expression first=(Expression)list.getFirst(); // for '~'
   expr=(Expression)list.getNext();
   while (expr!=null)
     { look=(char)list.getType();
       if (!list.hasNext()) break;
       expr=(Expression)list.getNext();
       }
   if (!expr.execute(a)) { return false; }
   ass=expr.ass;
   expr.ass=null;
   if (first.index==NONE)
      { if (look=='\\') ass.setResolution(-1);
        else if (look=='|') ass.setResolution(1);
      }
   else
      { if (look=='\\') ass=ass.getName();
        else if (look=='|') { if (!deriveCValue(true)) return false;
                              ass=ass.getMean();
                            }
      }
   return yields1();
   }

 /**
  * Runs the first operand down to values, then applies each following operand according to its
  * joining character. '|' moves to values and a backslash to names, and the operand then filters
  * them. An empty operand does not filter, and an ellipsis keeps everything through SVALUE. A '|'
  * filter is run as designated with no context and compared by its values. The walk stops as soon
  * as nothing is left.
  */
 boolean executeRightSlash(Association a) throws IOException
   {
   Expression expr=(Expression)list.getFirst();
   if (!(expr.execute(a))) return false;
   if (!expr.deriveCValue()) return false;
   ass=expr.ass;
   expr.ass=null;
   expr=(Expression)list.getNext();
   char look;
   while (expr!=null)
     { look=(char)list.getType();
       if (look=='|') ass=ass.getValues();
       else if (look=='\\') ass=ass.getNames();
       if (!ass.has()) break;
       if (expr.index==NONE) ;
       else if (expr.index==ELLIPSIS) ass=ass.get(PN.SVALUE);
       else
         { if (look=='|')
             { expr.designated=true;
               if (!expr.execute(null)) { ass=null; return false; }
               expr.ass=expr.ass.getValues();
               ass=ass.get(expr.ass); }
           else if (look=='\\')
             { if (!expr.execute(a)) { ass=null; break; }
               ass=ass.get(expr.ass); }
           expr.ass=null;
           }
       expr=(Expression)list.getNext();
       }
   return yields1();
   }

 /**
  * For a base, '~' closes it and the other symbol opens it for use. Otherwise the result is the
  * last operand's result.
  */
 boolean executeExtraction(Association a) throws IOException
   {
   Expression expr=(Expression)list.getLast();
   if (expr.index==BASE)
     {
     if (copula.look=='~') stm.ss.closeBase(stm.sNewBase);
     else stm.ss.openUse(stm.sNewBase);
     return false;// NO returning value !
     }
   else
     { if (!expr.execute(a)) return false;
       ass=expr.ass; expr.ass=null;
       return true;
     }
   }

 /**
  * For a base, '~' opens a new one and the other symbol opens it for modification. A declared
  * multitude without context is cleared by '~'. Anything else is run, and '~' then deletes it as a
  * class.
  */
 boolean executeDeclaration(Association a) throws IOException
   {
   Expression expr=(Expression)list.getFirst();
   if (expr.index==BASE) // Base
     { if (copula.look=='~') stm.ss.openNew(stm.sNewBase);
       else stm.ss.openModify(stm.sNewBase);
       return false;
     }
   else if (a!=null || expr.index!=MULTITUDE)
     {if (!expr.execute(a)) return false;
      if (copula.look=='~')
        { stm.ss.db.deleteClass(expr.ass); return false; }
      ass=expr.ass; expr.ass=null;
      }
   else // Multitude
     {
     if (copula.look=='~')
       { expr.ass=mul(expr.cnc.toString()); expr.ass.clear(); }
     return yields();
     }
   return true;
   }

 /**
  * Applies each right-hand operand of a descriptive removal to the first operand's result,
  * choosing the action by the operand's shape. A parenthesis term starting empty removes
  * relations, and a ':' chain starting empty removes a class. A multitude target without context
  * loses the operand's values, and anything else loses an identity. The loop stops as soon as the
  * target is empty.
  */
 boolean executeSubtruction(Association a) throws IOException
   {
   Expression expr;
   expr=(Expression)list.getFirst();
   if (a==null && expr.index==MULTITUDE) expr.ass=mul(expr.cnc.toString());
   else if (!expr.execute(a)) return false;
   Long1 mem=Memory.init();
   Expression next=(Expression)list.getNext();
   while (next!=null)
     { Expression expr2=(Expression)next.list.getFirst();
       if (expr2!=null && expr2.index==NONE && next.index==PARENTHESIS_TERM)
         expr.subtructionOfRelation(next);
       else if (expr2!=null && expr2.index==NONE && next.index==COLON)
         { expr.subtructionOfClass(next); }
       else if (a==null && expr.index==MULTITUDE)
         { expr.subtructionFromMultitude(next); }
		   else
         { expr.subtructionFromConception(a,next);
           }
       next.ass=null;
       if (!expr.ass.has()) break;
       controlMemory(mem);
       next=(Expression)list.getNext();
       }
   if (a==null && expr.index==MULTITUDE) ass=expr.ass.get(); else ass=expr.ass; expr.ass=null;
   // In a descriptive statement, an empty result returns false without a failure message.
   if (feature!=DESCRIPTIVE) return yields1();
   return ass.has();
   }

 /**
  * Uses the same dispatch as executeSubtruction, but each operand adds relations, a class, values
  * or an identity. The loop does not stop on an empty target.
  */
 boolean executeAssignement(Association a) throws IOException
   {
   Expression expr;
   expr=(Expression)list.getFirst();
   if (a==null && expr.index==MULTITUDE) expr.ass=mul(expr.cnc.toString());
   else if (!expr.execute(a)) return false;
   Long1 mem=Memory.init();
   list.getFirst();
   Expression next=(Expression)list.getNext();
   while (next!=null)
     { Expression expr2=(Expression)next.list.getFirst();
       if (expr2!=null && expr2.index==NONE && next.index==PARENTHESIS_TERM)
         expr.assignementOfRelation(next);
       else if (expr2!=null && expr2.index==NONE && next.index==COLON)
         { expr.assignementOfClass(next); }
       else if (a==null && expr.index==MULTITUDE)
         { expr.assignementToMultitude(next); }
       else
         { expr.assignementToConception(a,next); }
       next.ass=null;
       controlMemory(mem);
       next=(Expression)list.getNext();
       }
   if (a==null && expr.index==MULTITUDE) ass=expr.ass.get(); else ass=expr.ass;
   expr.ass=null;
   if (feature!=DESCRIPTIVE) return yields1();
   return ass.has();
   }

 /**
  * Removes the relations named by the terms after the first in expr. An empty item removes all
  * relations of ass at once. Items that fail are skipped, and those left unmatched by the property
  * schema are reported.
  */
 void subtructionOfRelation(Expression expr) throws IOException
   {
   PList mulCueDes=new PList();
   PList mulCueDen=new PList();
   PList terms=expr.list;
   terms.getFirst();
   expr=(Expression)terms.getNext();
   Long1 mem=Memory.init();
   while (expr!=null)
    { PList items=expr.list;
      Expression item=(Expression)items.getFirst();
      for (; item!=null; item=(Expression)items.getNext())
        { if (item.index==NONE)
            { stm.ss.db.deleteRelation(ass); return; }
          if (!item.execute(null)) continue;
          mulCueDes.add(PN.RELATION,item.ass);
          item.ass=null;
          mulCueDen.add(item);
          Memory.control(mem,ass,mulCueDes);
          }
      expr=(Expression)terms.getNext();
      }
   PList aList=stm.ss.db.selectPropertySchema(ass,mulCueDes,mulCueDen);
   if (!mulCueDen.isEmpty()) warnFail(" ~ ",mulCueDen,"Non-existent schema");
   if (aList!=null) stm.ss.db.deleteRelation(ass,aList);
   }

 /**
  * Adds the relations named by the terms after the first in expr. An empty item adds a null cue,
  * keeps the item for messages, and closes its term.
  */
 void assignementOfRelation(Expression expr) throws IOException
   {
   PList mulCueDes=new PList();
   PList mulCueDen=new PList();
   PList terms=expr.list;
   terms.getFirst();
   expr=(Expression)terms.getNext();
   Long1 mem=Memory.init();
   while (expr!=null)
     { PList items=expr.list;
       Expression item=(Expression)items.getFirst();
       for (; item!=null; item=(Expression)items.getNext())
         { if (item.index==NONE)
             {
               mulCueDes.add(PN.RELATION,null);
               mulCueDen.add(item);
               break; }
           if (!item.execute(null)) continue;
           mulCueDes.add(PN.RELATION,item.ass);
           item.ass=null;
           mulCueDen.add(item);
           Memory.control(mem,ass,mulCueDes);
           }
       expr=(Expression)terms.getNext();
       }
   PList aList=stm.ss.db.insertSchema(ass,mulCueDes,mulCueDen);
   if (!mulCueDen.isEmpty()) warnFail(" = ",mulCueDen,"Non-describable schema");
   if (aList!=null) stm.ss.db.insertRelation(ass,aList);
   }

 /**
  * expr is a ':' chain starting with an empty operand. That operand is taken out so the rest runs
  * as a path on its own, and it is put back at the head afterwards. The path's values are then
  * removed as a class of ass, with ass's sense set to VALUE only for that call.
  */
 void subtructionOfClass(Expression expr) throws IOException
   {
   Memory.init();
   Expression expr1=(Expression)expr.list.getFirst();
   expr.list.remove();
   if (expr.execute(null))
     { if (expr.deriveCValue(true))
         { int sense=ass.getSense(); ass.setSense(PN.VALUE);
           stm.ss.db.deleteClass(ass,expr.ass);
           ass.setSense(sense);
           expr.ass=null;
           }
       }
   expr.list.getFirst();
   expr.list.insert(expr1);
   }

 /**
  * Mirror of subtructionOfClass that inserts the class instead of deleting it.
  */
 void assignementOfClass(Expression expr) throws IOException
   {
   Memory.init();
   Expression expr1=(Expression)expr.list.getFirst();
   expr.list.remove();
   if (expr.execute(null))
     { if (expr.deriveCValue(true))
         { int sense=ass.getSense(); ass.setSense(PN.VALUE);
           stm.ss.db.insertClass(ass,expr.ass);
           ass.setSense(sense);
           expr.ass=null;
           }
       }
   expr.list.getFirst();
   expr.list.insert(expr1);
   }

 /**
  * Removes the operand's values from the multitude's shared association.
  */
 void subtructionFromMultitude(Expression expr) throws IOException
   {
   if (expr.execute(null))
        if (expr.deriveCValue(true))
       {
         ass.clear(expr.ass);
         }
   }

 /**
  * Adds the operand's values to the multitude's shared association.
  */
 void assignementToMultitude(Expression expr) throws IOException
   {
   if (expr.execute(null))
        if (expr.deriveCValue(true))
       {
         ass.set(expr.ass);
         }
   }

 /**
  * Removes the identity link between ass and the operand's result, or reports an unknown schema
  * when none connects them.
  */
 void subtructionFromConception(Association a,Expression expr) throws IOException
   {
   if (!expr.execute(a)) { return; }
   if (stm.ss.db.selectSchema(ass,expr.ass)==null)
     { warnFail('~',expr,"Unknown schema"); }
   else stm.ss.db.deleteIdentity(ass,expr.ass);
   }

 /**
  * Adds an identity link. A null schema list means a conflict, and an empty one means there is
  * nothing to add.
  */
 void assignementToConception(Association a,Expression expr) throws IOException
   {
   if (!expr.execute(a)) { return; }
   PList mpl=stm.ss.db.insertSchema(ass,expr.ass);
   if (mpl==null) { warnFail('=',expr,"Conflicting schema"); }
   else if (!mpl.isEmpty())
          { stm.ss.db.insertContentByIdentity(ass,expr.ass);
            stm.ss.db.insertIdentity(ass,expr.ass);
            }
   }

 /**
  * Takes the first operand's values and removes each later operand's result from them. An operand
  * that fails to run is skipped, but an empty remainder fails the comparison.
  */
 boolean executeInEquality(Association a) throws IOException
   {
   Expression expr=(Expression)list.getFirst();
   if (!expr.execute(a)) return false;
   if (!expr.deriveCValue(true)) return false;
   ass=expr.ass; expr.ass=null;
   Long1 mem=Memory.init();
   expr=(Expression)list.getNext();
   while (expr!=null)
     { if (expr.execute(a))
         { ass.clear(expr.ass);
           expr.ass=null;
           if (!yields1()) return false;
           controlMemory(mem);
           }
       expr=(Expression)list.getNext();
       }
   return true;
   }

 /**
  * Narrows step by step: each operand's result is matched against the accumulated one with get.
  * The sense of the match is left alone when either side is OWN, set to OWN|VALUE when either side
  * is OWN|VALUE, and set to VALUE otherwise. A failing operand or an empty match fails the whole
  * comparison.
  */
 boolean executeEquality(Association a) throws IOException
   {
   Expression expr=(Expression)list.getFirst();
   if (!expr.execute(a)) { return false; }
   ass=expr.ass; expr.ass=null;
   Long1 mem=Memory.init();
   expr=(Expression)list.getNext();
   while (expr!=null)
     { if (!expr.execute(a)) { ass=null; return false; }
       // direct or resolved inverted equality
       Association ass2=expr.ass.get(ass);
       if (ass.getSense()==PN.OWN || expr.ass.getSense()==PN.OWN);
       else if (ass.getSense()==(PN.OWN | PN.VALUE) || expr.ass.getSense()==(PN.OWN | PN.VALUE))
		              { ass2.setSense(PN.OWN | PN.VALUE); }
                     else { ass2.setSense(PN.VALUE); }
       ass=ass2; expr.ass=null;
       if (!yields1()) return false;
       controlMemory(mem);
       expr=(Expression)list.getNext();
       }
   return true;
   }

 /**
  * A comma list unites its operands exactly as a brace does.
  */
 boolean executeComma(Association a) throws IOException
   { return executeBrace(a); }

 /**
  * Clears ass throughout the subtree, so partial results are dropped after an exception.
  */
 void freeInnerExpression()
   {
   ass=null;
   Expression expr=(Expression)list.getFirst();
   while (expr!=null)
     { expr.freeInnerExpression(); expr=(Expression)list.getNext(); }
   }

 /**
  * Error reporters, positioned at begin, at end, or at an explicit position.
  */
 void warnErr0(String s)
   { new Error(stm,begin,s); }
 void warnErr1(String s)
   { new Error(stm,end,s); }
 void warnErr(String s,int p)
   { new Error(stm,p,s); }

 /**
  * Failure reporters with the same three positions.
  */
 void warnFail0(String s)
   { new Failure(stm,begin,s); }
 void warnFail1(String s)
   { new Failure(stm,end,s); }
 void warnFail(String s,int p)
   { new Failure(stm,p,s); }

 /**
  * Reports this expression, followed by ' - ' and s when s is not empty.
  */
 void warnFail(String s)
   { StringBuffer s1=new StringBuffer();
     toStringBuffer(s1);
     if (s.length()>0) { s1.append(" - "); s1.append(s); }
     new Failure(stm,begin,s1.toString());
   }

 /**
  * Reports the context path and this expression, then ' - ' and the reason when one is given.
  */
 void warnFail(Expression expr,String s1)
   { StringBuffer s=new StringBuffer();
     contextToStringBuffer(s);
     toStringBuffer(s);
       if (s1.length()>0)
         { s.append(" - ");
           s.append(s1);
           new Failure(stm,begin,s.toString());
           }
       else
         new Failure(stm,begin,s.toString()); }

 /**
  * Reports the context path, this expression, the symbol c and expr, then the reason.
  */
 void warnFail(char c,Expression expr,String s1)
   { StringBuffer s=new StringBuffer();
     contextToStringBuffer(s);
     toStringBuffer(s);
     s.append(" "+c+" ");
     expr.toStringBuffer(s);
     if (s1.length()>0)
       { s.append(" - ");
         s.append(s1);
         }
     new Failure(stm,begin,s.toString()); }

 /**
  * Reports the context path and this expression, then s1 and the unmatched items in parentheses
  * separated by ', ', then the reason.
  */
 void warnFail(String s1,PList plMulCueDen,String s2)
   { StringBuffer s=new StringBuffer();
     contextToStringBuffer(s);
     toStringBuffer(s);
     s.append(s1);
     s.append("(");
     Expression expr=(Expression)plMulCueDen.getFirst();
     while (expr!=null)
       {
       expr.toStringBuffer(s,false);
       if (plMulCueDen.hasNext())
          s.append(", ");
       expr=(Expression)plMulCueDen.getNext();
       }
     s.append(") ");
     if (s2.length()>0)
       { s.append(" - ");
         s.append(s2);
         new Failure(stm,begin,s.toString());
         }
     else
       new Failure(stm,begin,s.toString());
     }

 /**
  * Writes the chain of eContext links as a path, each link followed by ':'. The links are
  * collected into plExpr by insert and then printed in list order.
  */
 void contextToStringBuffer(StringBuffer s)
   { PList plExpr=new PList();
     boolean b=true;
     for (Expression e=eContext; e!=null; e=e.eContext)
       plExpr.insert(e);
     for (Expression expr=(Expression)plExpr.getFirst(); expr!=null;
                     expr=(Expression)plExpr.getNext())
       { if (b) b=false;else if (expr.index==NONE) continue;
         expr.toStringBuffer(s);
         s.append(":");
       }
   }

 /**
  * Checks that ass holds something. If it does not, ass is cleared and, unless feature is exactly
  * DESCRIPTIVE, the expression is reported without its context.
  */
 boolean yields() throws IOException
   { if (ass==null || !ass.has())
       {
       ass=null;
       if (feature!=DESCRIPTIVE)
         warnFail("");
       return false;
       }
     return true; }

 /**
  * Same check as yields, but the failure message includes the context path.
  */
 boolean yields1() throws IOException
   { if (ass!=null && ass.has()) return true;
     ass=null;
     if (feature!=DESCRIPTIVE) warnFail(eContext,"");
     return false; }

 /**
  * Lets Memory decide whether the base and ass need to be stored.
  */
 void controlMemory(Long1 mem) throws IOException
   { Memory.control(mem,stm.ss.db.base,ass); }

 void controlMemory(Long1 mem,Association b) throws IOException
   { Memory.control(mem,stm.ss.db.base,ass,b); }

 /**
  * When Memory reports that the pool is filled, writes the database and every live result, both
  * the node's own and each term's, with store, then lets Memory optimise. It walks a clone of
  * terms rather than terms, while the caller is still iterating terms.
  */
 void controlMemory(Long1 mem,PList terms) throws IOException
   { if (!Memory.filled(mem)) return;
     stm.ss.db.store();
     if (ass!=null) ass.store();
     PList terms2=(PList)terms.clone();
     Expression expr=(Expression)terms2.getFirst();
     while (expr!=null)
       { if (expr.ass!=null) expr.ass.store();
         expr=(Expression)terms2.getNext(); }
     Memory.optimize(mem);
     }

 /**
  * Same as the overload above, with one extra association stored.
  */
 void controlMemory(Long1 mem,Association a,PList terms) throws IOException
   { if (!Memory.filled(mem)) return;
     stm.ss.db.store();
     if (ass!=null) ass.store();
     if (a!=null) a.store();
     PList terms2=(PList)terms.clone();
     Expression expr=(Expression)terms2.getFirst();
     while (expr!=null)
       { if (expr.ass!=null) expr.ass.store();
         expr=(Expression)terms2.getNext(); }
     Memory.optimize(mem);
     }

 /**
  * Same as the overload above, with two extra associations stored.
  */
 void controlMemory(Long1 mem,Association a,Association b,PList terms) throws IOException
   { if (!Memory.filled(mem)) return;
     stm.ss.db.store();
     if (ass!=null) ass.store();
     if (a!=null) a.store();
     if (b!=null) b.store();
     PList terms2=(PList)terms.clone();
     Expression expr=(Expression)terms2.getFirst();
     while (expr!=null)
       { if (expr.ass!=null) expr.ass.store();
         expr=(Expression)terms2.getNext(); }
     Memory.optimize(mem);
     }

 void toStringBuffer(StringBuffer s)
   { toStringBuffer(s,true);
   }

 /**
  * Writes the expression back as source-like text. Empty nodes write nothing. Leaves write their
  * source span, except specifications, which write '$', the type and the resolved name, quoted
  * when the source ended in a quote. Operator nodes write their operands with the separator of
  * their kind and close the bracket their copula opened.
  */
 void toStringBuffer(StringBuffer s,boolean b)
   { String g=null;
     Expression expr;
     if (b) b=false;
     if (index==NONE) return;
     if (list.isEmpty())
       {
       if (index<=SPECIFICATION)
         {
         s.append('$');
         if (type!=null) s.append(type).append(" ");
         if (text.charAt(end-1)=='"' || text.charAt(end-1)=='\'')
           { s.append('\''); if (cnc!=null) s.append(cnc.toString()); s.append('\''); }
         else
           if (cnc!=null) s.append(cnc.toString());
         }
       else s.append(text.substring(begin,end));
       return;
       }
     // A procedure writes '$', its type, its name and the opening bracket, then its arguments
     // separated by ', '.
     if (index==PROCEDURE)
       {
       s.append('$');
       if (type!=null) s.append(type).append(" ");
       s.append(cnc.toString());
       s.append(copula.look);
       g=", ";
       }
     else if (index==BRACE || index==BRACKET || index==PARENTHESIS)
       {s.append(copula.look); g=", ";}
     else if (index==COMMA)
       g=", ";
     expr=(Expression)list.getFirst();
     if (expr!=null) expr.toStringBuffer(s,b);
     while (list.hasNext())
       {
       expr=(Expression)list.getNext();
       // getType gives the character that joined this operand. For operator kinds without a fixed
       // separator, that character is written between operands, with spaces around it for a
       // descriptive '=' or its inverse.
       char look=(char)list.getType();
       if (g!=null)
         {
         s.append(g);
         }
       else if (index==SPACE)
         {
         // Terms of a name are separated by one space, except before an ellipsis.
         if (expr.index!=ELLIPSIS) s.append(' ');
         }
       else if (index==PARENTHESIS_TERM)
                s.append(' ');
            else if ((index==EQUALITY || index==INEQUALITY) && (feature&DESCRIPTIVE)!=0)
                   s.append(' ').append(look).append(' ');
                 else
         s.append(look);
       expr.toStringBuffer(s,b);
       }
     if (copula.look=='{') s.append("}");
     else if (copula.look=='[') s.append(']');
     else if (copula.look=='(') s.append(')');
     }

 public String toString()
   { StringBuffer s=new StringBuffer();
     toStringBuffer(s,true);
     return s.toString(); }

 /**
  * Returns the raw source span, computed on each call rather than read from the string field.
  */
 String string()
   { return text.substring(begin,end); }

 /**
  * Returns the position of s in the statement text at or after begin, or -1 when it is absent.
  */
 int position(String s) { return text.indexOf(s,begin); }
}
