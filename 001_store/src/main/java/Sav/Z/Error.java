/*
 * Records an error against a statement or a session. Every constructor fills the warning fields
 * through equip and then appends the object to error lists, so creating it is the whole act of
 * reporting. Statement errors go to a statement's own list and to its ss list. Session errors go
 * only to the session's list.
 */
package Sav.Z;

import java.io.File;

public class Error extends Warning {
  Error(Statement sta, int val) {
    equip("Error", sta, val, null);
    // A statement with a root reports to the root and to the root's ss, so errors of nested
    // statements collect on the root.
    if (sta.root != null) {
      sta.root.ss.errList.add(this);
      sta.root.errList.add(this);
    } else {
      sta.ss.errList.add(this);
      sta.errList.add(this);
    }
  }
  Error(Statement sta, int val, String exc) {
    equip("Error", sta, val, exc);
    if (sta.root != null) {
      sta.root.ss.errList.add(this);
      sta.root.errList.add(this);
    } else {
      sta.ss.errList.add(this);
      sta.errList.add(this);
    }
  }
  Error(Exception err, Statement sta, int val) {
    String str = err.toString();
    // The exception text is split at its first colon. For "java.io.IOException: no space" the kind
    // is "java.io.IOException" and the text is " no space", with its leading space kept. Without a
    // colon, the whole text becomes the kind.
    int ind = str.indexOf(':');
    if (ind >= 0) equip(str.substring(0, ind), sta, val, str.substring(ind + 1));
    else equip(str, sta, val, null);
    if (sta.root != null) {
      sta.root.ss.errList.add(this);
      sta.root.errList.add(this);
    } else {
      sta.ss.errList.add(this);
      sta.errList.add(this);
    }
  }
  Error(Session ses, int val, int pos, String str) {
    // A session error without an explicit input, file and object takes pSource, fData and pData as
    // its location.
    equip(ses, "Error", pSource, fData, pData, val, pos, str);
    ses.errList.add(this);
  }
  Error(Session ses, Exception err, int val, int pos) {
    String str = err.toString();
    int ind = str.indexOf(':');
    if (ind >= 0) equip(ses, str.substring(0, ind), pSource, fData, pData, val, pos, str.substring(ind + 1));
    else equip(ses, str, pSource, fData, pData, val, pos, null);
    ses.errList.add(this);
  }
  Error(Session ses, int inp, File fil, int obj, int val, int pos, String str) {
    equip(ses, "Error", inp, fil, obj, val, pos, str);
    ses.errList.add(this);
  }
  Error(Session ses, Exception err, int inp, File fil, int obj, int val, int pos) {
    String str = err.toString();
    int ind = str.indexOf(':');
    if (ind >= 0)  equip(ses, str.substring(0, ind), inp, fil, obj, val, pos, str.substring(ind + 1));
    else equip(ses, str, inp, fil, obj, val, pos, null);
    ses.errList.add(this);
  }
}
