/*
 * Keeps a table of named multi-valued entries, each stored as an Association under a string key.
 * save, store, open, close and regain are forwarded to every association in the table. set, get,
 * clear(key) and size act on a single key. restore reconciles the table with a base association,
 * deleting and dropping every key that the base no longer has, and then regains the base.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PN;
import Sav.Processor.PromptAssociation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class MulHash implements Lexis {
  /** Таблица ссылок на ассоциации */
  Hashtable associations;
  MulHash() {
    associations = new Hashtable();
  }
  void save() throws IOException {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).save();
  }
  void store() throws IOException {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).store();
  }
  void restore(PromptAssociation base) throws IOException {
    if (associations.isEmpty()) return;
    // Before keys are checked, base is moved by three con steps. Each key that has then reports
    // missing has its association deleted and is removed from the table.
    base.con(PN.VALUE);
    base.con(new Concept(3));
    base.con(PN.VALUE);
    String key;
    Enumeration enu = associations.keys();
    while (enu.hasMoreElements()) {
      key = (String)enu.nextElement();
      if (!base.has(key)) {
        ((Association)associations.get(key)).delete();
        associations.remove(key);
      }
    }
    base.regain();
  }
  void regain() {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).regain();
  }
  void clear() throws IOException {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).delete();
    associations.clear();
  }
  void open() throws IOException {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).open();
  }
  void close() throws IOException {
    Enumeration enu = associations.elements();
    while (enu.hasMoreElements()) ((Association)enu.nextElement()).close();
  }
  /**
   * An existing key has its association cleared first, so set replaces the stored values rather
   * than appending to them. An unknown key gets a new association.
   */
  void set(String key, String item) throws IOException {
    Association anl = (Association)associations.get(key);
    if (anl == null) {
      anl = new Association();
      associations.put(key, anl);
    } else {
      anl.clear();
    }
    anl.set(item);
  }
  void set(String key, String[] items) throws IOException {
    Association anl = (Association)associations.get(key);
    if (anl == null) {
      anl = new Association();
      associations.put(key, anl);
    } else {
      anl.clear();
    }
    for (String item: items)
      anl.set(item);
  }
  String[] get(String key) throws IOException {
    Association anl = (Association)associations.get(key);
    if (anl == null) return null;
    // An unknown key yields null, not an empty array. Otherwise power(PN.VALUE) sizes the array,
    // which is filled in order by walking getFirst and then getNext.
    int count = (int)anl.power(PN.VALUE);
    String[] res = new String[count];
    Concept item = anl.getFirst(PN.VALUE);
    for (int i = 0; i < count; i++) {
      res[i] = item.toString();
      item = anl.getNext(PN.VALUE);
    }
    return res;
  }
  void clear(String key) throws IOException {
    Association anl = (Association)associations.get(key);
    // Unlike clear(), the key stays in the table, holding an empty association.
    if (anl == null) return;
    anl.clear();
  }
  int size(String key) throws IOException {
    Association anl = (Association)associations.get(key);
    if (anl == null) return 0;
    else return (int)anl.power();
  }
}
