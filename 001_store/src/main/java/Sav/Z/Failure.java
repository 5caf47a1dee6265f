/*
 * Records a failure raised while running a statement or session, with the same constructor shapes
 * as errors. Each constructor calls equip and then adds the object to failure lists rather than
 * error lists. Statement failures are added twice, to a statement's failList and to its ss
 * failList.
 */
package Sav.Z;

import java.io.File;

public class Failure extends Warning {
  Failure(Statement sta, int val) {
    equip("Failure", sta, val, null);
    if (sta.root != null) {
      sta.root.ss.failList.add(this);
      sta.root.failList.add(this);
    } else {
      sta.ss.failList.add(this);
      sta.failList.add(this);
    }
  }
  Failure(Statement sta, int val, String exc) {
    equip("Failure", sta, val, exc);
    // When the statement has a root, both lists belong to that root, not to the statement itself.
    if (sta.root != null) {
      sta.root.ss.failList.add(this);
      sta.root.failList.add(this);
    } else {
      sta.ss.failList.add(this);
      sta.failList.add(this);
    }
  }
  Failure(Exception err, Statement sta, int val) {
    String str = err.toString();
    // An exception text such as "java.lang.IllegalStateException: closed" becomes kind
    // "java.lang.IllegalStateException" and text " closed". Text with no colon is used whole as
    // the kind, with null text.
    int ind = str.indexOf(':');
    if (ind >= 0) equip(str.substring(0, ind), sta, val, str.substring(ind + 1));
    else equip(str, sta, val, null);
    if (sta.root != null) {
      sta.root.ss.failList.add(this);
      sta.root.failList.add(this);
    } else {
      sta.ss.failList.add(this);
      sta.failList.add(this);
    }
  }
  Failure(Session ses, int val, int pos, String str) {
    equip(ses, "Failure", pSource, fData, pData, val, pos, str);
    ses.failList.add(this);
  }
  Failure(Session ses, Exception err, int val, int pos) {
    String str = err.toString();
    int ind = str.indexOf(':');
    if (ind >= 0) equip(ses, str.substring(0, ind), pSource, fData, pData, val, pos, str.substring(ind + 1));
    else equip(ses, str, pSource, fData, pData, val, pos, null);
    ses.failList.add(this);
  }
  /**
   * This form places the failure at an explicit input number, file and object instead of pSource,
   * fData and pData.
   */
  Failure(Session ses, int inp, File fil, int obj, int val, int pos, String str) {
    equip(ses, "Failure", inp, fil, obj, val, pos, str);
    ses.failList.add(this);
  }
  Failure(Session ses, Exception err, int inp, File fil, int obj, int val, int pos) {
    String str = err.toString();
    int ind = str.indexOf(':');
    if (ind >= 0)  equip(ses, str.substring(0, ind), inp, fil, obj, val, pos, str.substring(ind + 1));
    else equip(ses, str, inp, fil, obj, val, pos, null);
    ses.failList.add(this);
  }
}
