/*
 * Wraps one Association store, held in base, and builds object, class, relation, schema, identity,
 * interval and login operations from its cursor moves (con, uncon, regain, see) and its set, get,
 * getConnection and getBy queries. The cursor in base is shared by every method, so a method that
 * descends with con has to climb back with uncon or regain before the next lookup, or later calls
 * resolve against the wrong level. Methods that take a class set walk that set's 57-connected
 * concepts and repeat the top-level work under each class. Long loops call Memory.control with
 * their live Associations on each pass. When the def field is non-null, several select methods
 * write what they matched into it.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.Processor.Trace;

import java.io.File;
import java.io.IOException;

/**
 * Package-private store facade. Constructors only resolve the file location; a store must be
 * opened with one of the open methods before it is queried.
 */
class DataBase implements Lexis {
 /**
  * Backing store for all operations; its cursor position carries over from one call to the next.
  */
 Association base;
 boolean external;
 /**
  * When true, the next successful login rebuilds the store through openNew and then clears this
  * flag.
  */
 boolean needRenew;
 /**
  * File path as first resolved by the five-argument constructor, before it is made absolute; empty
  * for the no-argument constructor.
  */
 String path = "";
 /**
  * Optional collector: when non-null, selectAllObjects, selectClass, selectClass1 and
  * selectDesObject call set on it with the classes or connections they matched.
  */
 Association def;

 /**
  * Creates base without a file name, so path stays empty.
  */
 DataBase() {
  base = new Association();
 }
 /**
  * Delegates with writable true and, through the next constructor, parent ".".
  */
 DataBase(String str) throws IOException {
  this(str, true);
 }
 DataBase(String str, boolean writable) throws IOException {
  this(".", str, writable);
 }
 /**
  * Delegates with writable true.
  */
 DataBase(String parent, String str)
 throws IOException {
  this(parent, str, true);
 }
 /**
  * Adds ".ass" when the name has no dot anywhere, so "users" becomes "users.ass" while "my.db" is
  * kept. An absolute name is used as is; a relative one is appended to the absolute form of
  * parent.
  */
 DataBase(String parent, String str, boolean writable)
 throws IOException {
  if (str.indexOf('.') < 0) str += ".ass";
  File f = new File(str);
  path = f.getPath();
  if (f.isAbsolute()) {
   str = f.getAbsolutePath();
  } else {
   // Joins with the platform separator, e.g. parent "." and "users.ass" give "<current
   // dir>/users.ass" on Unix.
   str = (new File(parent)).getAbsolutePath()
   + System.getProperty("file.separator") + path;
  }
  base = new Association(str, writable);
 }
 /**
  * Uses the same suffix rule as the constructor, but an empty name returns "" unchanged, and a
  * relative name is joined onto parent as given, without making parent absolute. For example
  * ("data", "x") gives "data/x.ass" on Unix.
  */
 static String absolutePath(String parent, String str) {
  if (str.length() == 0) return str;
  if (str.indexOf('.') < 0) str += ".ass";
  File f = new File(str);
  str = f.getPath();
  if (f.isAbsolute()) {
   return f.getAbsolutePath();
  }
  return parent + System.getProperty("file.separator") + str;
 }
 void open() throws IOException {
  base.open();
 }
 /**
  * Passes true to base.open, while openUse passes false and open passes nothing.
  */
 void openModify() throws IOException {
  base.open(true);
 }
 void openUse() throws IOException {
  base.open(false);
 }
 /**
  * Reads the user classes before delete discards the store, reopens it with true, then writes them
  * back. Reversing the first two steps would lose every user entry.
  */
 void openNew() throws IOException {
  Association users = getUsers();
  base.delete();
  base.open(true);
  setUsers(users);
 }
 void close() throws IOException {
  base.close();
 }
 void save() throws IOException {
  base.save();
 }
 void store() throws IOException {
  base.store();
 }
 void regain() {
  base.regain();
 }
 boolean isModifiable() {
  return base.isModifiable();
 }
 String getPath() {
  return path;
 }
 String getAbsolutePath() {
  return base.getAbsolutePath();
 }
 File getFile() {
  return base.getFile();
 }
 Association getBase() {
  return base;
 }
 /**
  * With no class set, creates one new concept and adds it to D. Otherwise it creates one concept
  * under the 57 link of each class in CC and records it under the same path in D. Always returns
  * true.
  */
 boolean insertNewObject(Association CC, Association D)
 throws IOException { if (CC == null) {
  Concept c = base.createNewConcept();
  D.set(c);
  return true;
 } else {
  Long1 ci = Memory.init();
  Concept c = CC.getFirst(57);
  while (c != null) {
   // Descends into class c and then its 57 link so that the new concept is created at that level.
   base.con(c).con(57);
   c = base.createNewConcept();
   // The two uncon calls undo the two con steps, so the next class starts from the same level.
   base.uncon().uncon();
   D.setConnect(57, c);
   Memory.control(ci, base, D, CC);
   c = CC.getNext(57);
  }
  return true;
 }
 }
 /**
  * When C is aNull, selects through relation 61 with a null target. If def is set, def is narrowed
  * to its connections within that result, and when D is also aNull the result is further
  * restricted to entries with a 57 link. When only D is aNull, entries with a 57 relation are
  * returned instead. Any other pair falls back to the one-argument listing of everything.
  */
 Association selectAllObjects(Association C, Association D)
 throws IOException { PList relList = new PList();
  if (C == PN.aNull) {
   relList.add(61, null);
   base.con(61);
   Association c = base.getBy(56, relList);
   if (def != null) {
    PList defList = new PList();
    defList.add(61, def);
    Association c1 = base.getConnection(c, defList);
    def.set(c1);
   }
   // Climbs back out of the 61 level entered before getBy.
   base.uncon();
   if (D == PN.aNull) {
    PList objList = new PList();
    objList.add(57, null);
    c = base.getBy(c, 56, objList);
   }
   return c;
  } if (D == PN.aNull) {
   relList.add(57, null);
   Association c = base.getBy(56, relList);
   // Applies the same see("$"), clear(), see() steps the one-argument overload uses on its result.
   c.see("$");
   c.clear();
   c.see();
   return c;
  } else {
   return selectAllObjects(null);
  }
 }
 /**
  * Null or aNull lists the whole 56 level of base. Otherwise it builds a new Association that
  * mirrors C: for each class that has a 57 link in base, the concepts under it are stored under
  * the class's 57 link in the result. Classes without such a link are left out.
  */
 Association selectAllObjects(Association C)
 throws IOException { PList relList = new PList();
  if (C == null || C == PN.aNull) {
   Association c1 = base.get(56);
   c1.see("$");
   c1.clear();
   c1.see();
   c1.clear("");
   return c1;
  } Association c1 = new Association();
  Concept c = C.getFirst(57);
  while (c != null) {
   base.con(c);
   c1.con(c);
   if (base.hasConnect(57) == false) {
    base.uncon();
    c1.uncon();
   } else { base.con(57);
    c1.setConnect(57, base.get(56));
    // Regain returns the cursor from class/57, entered by the two con calls above, to its saved
    // level.
    base.regain();
    c1.uncon();
    if (def != null) {
     def.set(c);
    }
   }
   c = C.getNext(57);
  }
  return c1;
 }
 /**
  * Wraps concept c as a one-item set and resolves it like any class path.
  */
 Association selectDenObject(Association CC, Concept c)
 throws IOException { Association c1 = new Association();
  c1.set(c);
  return selectClass(CC, c1);
 }
 /**
  * Without a class set, only checks whether c exists at the top level. With one, the lookup is
  * repeated for each class under class/57, and D mirrors the class path. The class entry in D is
  * marked as a concept when CC's sense0 is 64.
  */
 Association selectDesObject(Association C, Concept c)
 throws IOException { Association D = new Association();
  if (C == null || C == PN.aNull) {
   selectDesObject1(c, D);
  } else { Long1 ci = Memory.init();
   Concept c1 = C.getFirst(57);
   while (c1 != null) {
    base.con(c1).con(57);
    D.con(c1);
    if (C.getSense0() == 64)
     D.setConcept();
    D.con(57);
    selectDesObject1(c, D);
    Memory.control(ci, base, C, D);
    base.regain();
    D.regain();
    if (def != null) {
     def.set(c1);
    }
    c1 = C.getNext(57);
   }
  }
  return D;
 }
 /**
  * A null c means the last concept after see(37), which is the one insertDesObject1 numbers from.
  * Returns whether anything was found and added to D.
  */
 boolean selectDesObject1(Concept c, Association D)
 throws IOException { Concept c1;
  if (c == null) {
   base.see(37);
   c1 = base.getLast(56);
  } else {
   c1 = base.get(c);
  }
  if (c1 != null) D.set(c1);
  return (c1 != null);
 }
 /**
  * Wraps concept c as a one-item set and inserts it as a class path.
  */
 Association insertDenObject(Association CC, Concept c)
 throws IOException { Association c1 = new Association();
  c1.set(c);
  return insertClass(CC, c1);
 }
 /**
  * Like selectDesObject, but adds c where it is missing. A null c always adds a fresh numbered
  * concept. Each class is also marked as a concept in base before its 57 level is entered.
  */
 Association insertDesObject(Association C, Concept c)
 throws IOException { Association D = new Association();
  if (C == null || C == PN.aNull) {
   if (c == null) {
    insertDesObject1(c, D);
   } else {
    if (!selectDesObject1(c, D)) {
     insertDesObject1(c, D);
    }
   }
   base.regain();
  } else { Long1 ci = Memory.init();
   Concept c1 = C.getFirst(57);
   while (c1 != null) {
    base.con(c1);
    base.setConcept();
    base.con(57);
    D.con(c1);
    if (C.getSense0() == 64)
     D.setConcept();
    D.con(57);
    if (c == null) {
     insertDesObject1(c, D);
    } else {
     if (!selectDesObject1(c, D)) {
      insertDesObject1(c, D);
     }
    }
    base.regain();
    D.regain();
    Memory.control(ci, base, C, D);
    c1 = C.getNext(57);
   }
  }
  return D;
 }
 /**
  * A null c numbers the new concept one past the last one, e.g. a last concept of 41 gives 42; an
  * empty level gives 1. The same concept is added to both base and D.
  */
 void insertDesObject1(Concept c, Association D)
 throws IOException { Concept c1;
  if (c == null) {
   base.see(37);
   Concept c2 = base.getLast(56);
   int k = (c2 == null) ? 1 : (c2.toInteger() + 1);
   c1 = new Concept(k);
  } else {
   c1 = c;
  }
  base.set(c1);
  D.set(c1);
 }
 Association selectClass(Association CC)
 throws IOException { return base.get(CC);
 }
 /**
  * Resolves each top-level concept of D through selectClass1, skipping those with no match. When D
  * has a 57 sub-part under a concept, it recurses with the match as the new class set, at sense
  * 57, and with sense1 64 if D has a criterion there. The first result is kept as C and later ones
  * are added into it. Never returns null; no match gives an empty Association.
  */
 Association selectClass(Association CC, Association D)
 throws IOException { Association C = null;
  Long1 ci = Memory.init();
  Concept c = D.getFirst(56);
  while (c != null) {
   Association C1 = selectClass1(CC, c);
   if (!C1.has()) {
    c = D.getNext(56);
    continue;
   }
   D.con(c);
   if (D.hasConnect(57)) { C1.setSense(57);
    if (D.hasCriterion())
     C1.setSense1(64);
    D.con(57);
    C1 = selectClass(C1, D);
    D.uncon();
   }
   D.uncon();
   if (C == null) {
    C = C1;
   } else {
    C.set(C1);
   }
   C1 = null;
   Memory.control(ci, base, CC, D, C);
   c = D.getNext(56);
  }
  // Narrows def to what CC also holds, through CC.get(def, 57, 121, 121).
  if (def != null && CC != null && CC != PN.aNull)
   def = CC.get(def, 57, 121, 121);
  if (C == null) {
   C = new Association();
  }
  return C;
 }
 /**
  * Notations 36, 37 and 38, or a class set containing 38, are looked up directly: the class path
  * is built from CC's 57 part plus appendClassMean. Other concepts are resolved through their 61
  * link under 61/c. With a real class set, the result is passed through CC.get and CC is added;
  * with aNull, c is added if it exists as a concept. With null, only the existence check runs.
  */
 Association selectClass1(Association CC, Concept c)
 throws IOException { Association D = new Association();
  int b =  c.getNotation();
  int type = 0;
  if (CC != null && CC != PN.aNull) {
   type = CC.getSense0();
  }
  if (b == 37 || b == 36 || b == 38) {
   if (CC == null || CC == PN.aNull) {
    D.set(c);
   } else {
    D.set(CC, 57, 64, 0);
    D.appendClassMean(c, type, 0, false, false, null);
   }
   return base.get(D);
  }
  if (CC != null && CC.has(38)) {
   D.set(CC, 57, 64, 0);
   D.appendClassMean(c, type, 0, false, false, null);
   return base.get(D);
  }
  Concept c1 = null;
  if (CC == null || CC == PN.aNull) {
   base.con(c);
   if (base.hasConcept()) c1 = c;
   base.uncon();
   if (CC == null) {
    if (c1 != null) {
     D.set(c1);
    }
    return D;
   }
  }
  // Descends to 61 and then c, and possibly to 61 again below. The regain after the block undoes
  // however many levels were entered.
  base.con(61).con(c);
  if (base.hasConnect(61)) {
   base.con(61);
   if (def != null) {
    def.set(base);
   }
   D.set(base);
   base.uncon();
   D.appendClassMean(c, type, 0, true, false, null);
  }
  base.regain();
  if (CC != PN.aNull) {
   D = CC.get(D, 57, 57, 121);
   D.set(CC);
  } else if (c1 != null)
   D.set(c1);
  return D;
 }
 /**
  * Mirrors selectClass but creates missing entries through insertClass1. A sub-part is marked with
  * setSense0 when D's resolution is -1, or 0 with a concept present. An empty D returns an empty
  * Association.
  */
 Association insertClass(Association CC, Association D)
 throws IOException { Association C = null;
  Long1 ci = Memory.init();
  Concept c = D.getFirst(56);
  while (c != null) {
   Association C1 = insertClass1(CC, c);
   D.con(c);
   if (D.hasConnect(57)) {
    C1.setSense(57);
    if (D.getResolution() == -1 ||
     (D.getResolution() == 0 && D.hasConcept()))
     C1.setSense0();
    D.con(57);
    C1 = insertClass(C1, D);
    D.uncon();
   }
   D.uncon();
   if (C == null) {
    C = C1;
   } else {
    C.set(C1);
   }
   C1 = null;
   Memory.control(ci, base, CC, D, C);
   c = D.getNext(56);
  }
  if (C == null) return new Association();
  return C;
 }
 /**
  * Without a class set, reuses an existing match, or else adds c to base and returns it alone.
  * With one, notations 36 to 38 or a set containing 38 store the class path with set(D, 57, 64,
  * -1). Any other concept is linked through 61/c to a new entry E, and E is stored only when
  * setConnect reports success.
  */
 Association insertClass1(Association CC, Concept c)
 throws IOException { if (CC == null || CC == PN.aNull) {
  Association C = selectClass1(CC, c);
  if (C.has())
   return C;
  base.set(c);
  return new Association().set(c);
 } else {
  Association D = new Association();
  D.set(CC, 57, 64, 0);
  int b =  c.getNotation();
  int type = 0;
  if (CC != null && CC != PN.aNull) {
   type = CC.getSense0();
  }
  if (b == 37 || b == 36 || b == 38 ||
   (CC != null && CC.has(38)) ) {
   D.appendClassMean(c, type, 0, false, false, null);
   base.set(D, 57, 64, -1);
   return D;
  }
  Association E = new Association();
  D.appendClassMean(c, type, 0, false, true, E);
  boolean ok = true;
  base.con(61).con(c);
  ok = base.setConnect(61, E);
  base.regain();
  if (ok) {
   E.appendClassMean(c, 0, 0, true, false, null);
   base.set(E);
  }
  return D;
 }
 }
 /**
  * Resolves D against CC first, so only the matched class paths are deleted.
  */
 void deleteClass(Association CC, Association D)
 throws IOException { Association C = selectClass(CC, D);
  deleteClass(C);
 }
 /**
  * An empty set does nothing. Relations are removed first because deleteRelation reads C's
  * connections from base, which base.clear(C) would already have removed.
  */
 void deleteClass(Association C)
 throws IOException { if (!C.has())
 return;
 deleteRelation(C);
 deleteClass1(C);
 base.clear(C);
 }
 /**
  * Walks C depth-first. For each concept with a notation below 36 that has a definition, and where
  * C carries a criterion, removes the 61 link to that definition under 61/c, undoing what
  * insertClass1 linked.
  */
 void deleteClass1(Association C)
 throws IOException { Long1 ci = Memory.init();
  Concept c = C.getFirst(56);
  while (c != null) {
   C.con();
   if (C.has(57)) {
    C.con(57);
    deleteClass1(C);
    C.uncon();
   }
   int k = c.getNotation();
   if (k < 36) {
    Trace t = C.getConTrace();
    Concept cc = new Concept(t);
    Concept c1 = cc.getDefn();
    if (c1 != null && C.hasCriterion()) {
     base.con(61).con(c);
     base.clearConnect(61, c1);
     base.regain();
    }
   }
   C.uncon();
   Memory.control(ci, base, C);
   c = C.getNext(56);
  }
 }
 /**
  * Without a tracking list, a single relation that matches nothing makes the whole result null.
  */
 PList selectSchema(Association CC, PList schema)
 throws IOException {
  return selectSchema(CC, schema, null);
 }
 /**
  * Checks each schema relation in both directions between CC's 56 part and the relation's 56 part.
  * Both directions give type 0 when either side has a designation and 59 otherwise; only a forward
  * connection gives 62; only a reverse one gives 58. si is stepped in parallel and loses its
  * current entry whenever that relation matched, so it ends holding the unmatched ones. A null
  * schema entry ends the list with (58, null).
  */
 PList selectSchema(Association CC, PList schema, PList si)
 throws IOException { Association sc1 = CC.get(56);
  PList Rlist = new PList();
  if (si != null) si.init();
  Long1 ci = Memory.init();
  Association reli = (Association)schema.getFirst();
  while (schema.hasCurrent()) {
   if (si != null) si.getNext();
   if (reli == null) {
    if (si != null) si.remove();
    Rlist.add(58, null);
    break;
   }
   Association sc2 = reli.get(56);
   PList relList = new PList();
   relList.add(59, sc1);
   Association c1 = base.getConnection(sc2, relList);
   PList byList = new PList();
   byList.add(59, sc2);
   Association c2 = base.getBy(sc1, byList);
   // With si given, an unmatched relation is skipped and left in si rather than failing the whole
   // call.
   if (c1.has() == false && c2.has() == false) {
    if (si == null) return null;
    reli = (Association)schema.getNext();
    continue;
   }
   if (si != null) si.remove();
   if (c1.has() && c2.has()) {
    if (sc1.hasDesignation() || sc2.hasDesignation()) {
     Rlist.add(0, reli);
    } else {
     Rlist.add(59, reli);
    }
   } else if (c1.has()) {
    Rlist.add(62, reli);
   } else {
    Rlist.add(58, reli);
   }
   Memory.control(ci, base, schema);
   reli = (Association)schema.getNext();
  }
  if (Rlist.isEmpty()) return null;
  return Rlist;
 }
 /**
  * Checks only the reverse direction through getBy, so every match is typed 59, and a null entry
  * ends the list with (59, null). Returns null when nothing matched, or as soon as one relation
  * fails and no si is given.
  */
 PList selectPropertySchema(Association CC,
 PList schema, PList si) throws IOException { Association sc1 = CC.get(56);
  PList Rlist = new PList();
  if (si != null) si.init();
  Long1 ci = Memory.init();
  Association reli = (Association)schema.getFirst();
  while (schema.hasCurrent()) {
   if (si != null) si.getNext();
   if (reli == null) {
    if (si != null) si.remove();
    Rlist.add(59, null);
    break;
   }
   Association sc2 = reli.get(56);
   PList relList = new PList();
   relList.add(59, sc2);
   Association c2 = base.getBy(sc1, relList);
   if (c2.has() == false) {
    if (si == null) return null;
    reli = (Association)schema.getNext();
    continue;
   }
   if (si != null) si.remove();
   Rlist.add(59, reli);
   Memory.control(ci, base, schema);
   reli = (Association)schema.getNext();
  }
  if (Rlist.isEmpty()) return null;
  return Rlist;
 }
 /**
  * Takes D's 59 connections to noun-category classes and drops empty ones, then keeps only what C
  * also connects to in the same way. Returns null when either stage leaves nothing.
  */
 PList selectSchema(Association C, Association D)
 throws IOException { PList relList = new PList();
  Association noun = new Association();
  noun.setCategory(56);
  relList.add(59, noun);
  PList c1 = base.getConnectionList(D, 56, 64, relList);
  Association c2 = (Association)c1.getFirst();
  while (c1.hasCurrent()) {
   if (!c2.has())
    c1.remove();
   c2 = (Association)c1.getNext();
  }
  if (c1.isEmpty()) return null;
  c1 = base.getConnectionList(C, 56, 64, c1);
  c2 = (Association)c1.getFirst();
  while (c2 != null) {
   if (!c2.has())
    c1.remove();
   c2 = (Association)c1.getNext();
  }
  if (c1.isEmpty()) return null;
  return c1;
 }
 PList insertSchema(Association CC, PList schema)
 throws IOException {
  return insertSchema(CC, schema, null);
 }
 /**
  * Accepts every schema entry as type 59, with no lookup in base, up to a null entry that ends the
  * list with (59, null). si is emptied in step with schema.
  */
 PList insertSchema(Association CC, PList schema, PList si)
 throws IOException { Association sc1 = CC.get(56);
  PList Rlist = new PList();
  if (si != null) si.init();
  Long1 ci = Memory.init();
  Association reli = (Association)schema.getFirst();
  while (schema.hasCurrent()) {
   if (si != null) si.getNext();
   if (reli == null) {
    if (si != null) si.remove();
    Rlist.add(59, null);
    break;
   }
   if (si != null) si.remove();
   Rlist.add(59, reli);
   Memory.control(ci, base, schema);
   reli = (Association)schema.getNext();
  }
  if (Rlist.isEmpty()) return null;
  return Rlist;
 }
 /**
  * Passes D's noun connections on as the schema. When the first one is empty it returns an empty
  * PList rather than null.
  */
 PList insertSchema(Association C, Association D)
 throws IOException { Association noun = new Association();
  noun.setCategory(56);
  PList relList = new PList();
  relList.add(59, noun);
  PList c1 = base.getConnectionList(D, 56, 64, relList);
  Association c2 = (Association)c1.getFirst();
  if (!c2.has()) {
   return new PList();
  }
  return insertSchema(C, c1);
 }
 /**
  * Collects the 56 part of each content entry, keeping that entry's list type, and connects CC's
  * 56 part to all of them in both directions.
  */
 void insertContent0(Association CC, PList content)
 throws IOException { Association sc1 = CC.get(56);
  PList relList = new PList();
  Association reli = (Association)content.getFirst();
  while (content.hasCurrent()) {
   if (reli != null) {
    Association sc2 = reli.get(56);
    relList.add(content.getType(), sc2);
   }
   reli = (Association)content.getNext();
  }
  insertRelation(sc1, relList);
 }
 /**
  * Same as insertContent0, plus registration of the content and attribute classes through
  * insertAttribute.
  */
 void insertContent(Association CC, PList content)
 throws IOException { Association sc1 = CC.get(56);
  PList relList = new PList();
  Association reli = (Association)content.getFirst();
  while (content.hasCurrent()) {
   if (reli != null) {
    Association sc2 = reli.get(56);
    relList.add(content.getType(), sc2);
   }
   reli = (Association)content.getNext();
  }
  insertRelation(sc1, relList);
  insertAttribute(CC, content);
 }
 /**
  * Registers CC under "$Content" and each content entry under "$Attribute", links "$Content" to
  * "$Attribute" with 59, then connects the content class to the attribute classes from inside
  * "$Content"/57. The regain at the end undoes those two con steps.
  */
 void insertAttribute(Association CC,
 PList content) throws IOException { Association AC = new Association();
  AC.set("$Content");
  AC.setSense(57);
  AC = insertClass(AC, CC);
  Association AT = new Association();
  AT.set("$Attribute");
  base.set(AT);
  AT.setSense(57);
  Association sc2;
  PList relList = new PList();
  Association reli = (Association)content.getFirst();
  while (reli != null) {
   sc2 = insertClass(AT, reli);
   relList.add(59, sc2);
   reli = (Association)content.getNext();
  }
  base.con("$Content");
  base.setConnect(59, "$Attribute");
  base.con(57);
  AC.con("$Content").con(57);
  base.setConnection(AC, relList);
  base.regain();
 }
 /**
  * Copies DC's 59 relations onto CC. If DC is also registered under "$Content", CC is registered
  * there too and receives DC's connections at that level.
  */
 void insertContentByIdentity(Association CC,
 Association DC) throws IOException { Association sc1 = CC.get(56);
  Association sc2 = DC.get(56);
  PList relList = new PList();
  relList.add(59, null);
  PList c1 = base.getConnectionList(sc2, relList);
  insertRelation(sc1, c1);
  base.con("$Content");
  Association sc3 = null;
  // The uncon only runs on a match; the regain at the end restores the cursor in both cases.
  if (base.hasConnect(57, sc2)) {
   base.uncon();
   sc3 = sc1;
  }
  if (sc3 != null) {
   Association AC = new Association();
   AC.set("$Content");
   insertClass(AC, sc3);
   base.con("$Content").con(57);
   c1 = base.getConnectionList(sc2, relList);
   base.setConnection(sc3, c1);
  }
  base.regain();
 }
 /**
  * Orders the schema first, so type 62 relations come first, type 58 next to last and type 0 last.
  * While CC's estimated size exceeds a relation's estimate, or the relation is type 62, it steps
  * through that relation with selectRel1, returning as soon as a step is empty. The remaining
  * non-0 relations are applied in one getBy, and each type 0 relation is then resolved in both
  * directions and combined.
  */
 Association selectRelation(Association CC,
 PList schema) throws IOException {
  schema = orderRels(schema);
  Association reli = (Association)schema.getFirst();
  if (reli == null) {
   return base.getBy(CC, schema);
  }
  if (!CC.has()) {
   return selectRelation0(CC, schema);
  }
  // Size estimate: for sense1 57, a count under 100 is replaced by the real count in base and a
  // larger one is multiplied by 10. For example, 50 becomes base.power(CC) and 200 becomes 2000.
  long nC = CC.power(57, 64);
  if (CC.getSense1() == 57) {
   if (nC < 100) {
    nC = base.power(CC);
   } else nC *= 10;
  }
  Association sc2 = CC;
  Long1 ci = Memory.init();
  while (reli != null) {
   int type = schema.getType();
   if (type == 58) {
    break;
   }
   long nA = reli.power(57, 64);
   if (reli.getSense1() == 57) {
    if (nA < 100) {
     nA = base.power(reli);
    } else nA *= 10;
   }
   // With nC 2000 and a relation estimated at 30, the set is stepped through that relation; at
   // 5000 the loop stops and the rest go to getBy.
   if (nC > nA || type == 62) {
    Association sc3 = selectRel1(sc2, reli);
    if (!sc3.has()) {
     return sc3;
    }
    Memory.control(ci, sc3, base, schema);
    sc2 = sc3;
    sc3 = null;
    reli = (Association)schema.getNext();
   } else {
    break;
   }
  }
  PList relList = new PList();
  // Because orderRels puts type 0 last, this takes every remaining relation, including type 58,
  // and stops at the first type 0.
  while (reli != null && (schema.getType() != 0)) {
   relList.add(59, reli);
   reli = (Association)schema.getNext();
  }
  if (!relList.isEmpty()) {
   sc2 = base.getBy(sc2, relList);
  }
  if (!sc2.has()) {
   return sc2;
  }
  reli = (Association)schema.getFirst();
  while (reli != null) {
   int type = schema.getType();
   if (type == 0) {
    Association sc1 = reli;
    Association sc3 = selectRel1(sc2, sc1);
    sc2 = selectRel(sc2, sc1);
    if (!sc2.has() && !sc3.has()) return new Association();
    // Keeps whichever direction matched, or the union when both did; only an empty result in both
    // directions ends with an empty Association.
    if (!sc2.has()) {
     sc2 = sc3;
    } else if (sc3.has())
     sc2.set(sc3);
    sc3 = null;
    sc1 = null;
    Memory.control(ci, sc2, base, schema);
   }
   reli = (Association)schema.getNext();
  }
  sc2.setSense(64);
  return sc2;
 }

 /**
  * Sorts relations into seven levels by list type, and for other types by sense1 and by whether
  * power exceeds 1. Within a level they are ordered by a weight n through the SC concept tree
  * keyed level/59/n/59/slot. Null entries are dropped; a list of only null entries gives a new
  * empty PList.
  */
 PList orderRels(PList relSchema)
 throws IOException { if (relSchema.isEmpty()) return relSchema;
  final int HASHA = 0;
  final int HASA = 1;
  final int HASDENA = 2;
  final int HASC = 3;
  final int HASDENC = 4;
  final int HASHC = 5;
  final int AB = 6;
  int[] counter = new int[7];
  Association reli = (Association)relSchema.getFirst();
  while (relSchema.hasCurrent()) {
   if (reli == null) {
    reli = (Association)relSchema.getNext();
    continue;
   }
   int k = relSchema.getType();
   if (k == 0) {
    counter[AB] ++;
    reli = (Association)relSchema.getNext();
    continue;
   }
   if (k == 58) {
    counter[HASHC] ++;
    reli = (Association)relSchema.getNext();
    continue;
   }
   if (k == 62) {
    counter[HASHA] ++;
    reli = (Association)relSchema.getNext();
    continue;
   }
   int n = (int)reli.power();
   if (reli.getSense1() == 57) {
    if (n > 1) {
     k = HASDENC;
    } else {
     k = HASC;
    }
   } else {
    if (n > 1) {
     k = HASDENA;
    } else {
     k = HASA;
    }
   }
   counter[k] ++;
   reli = (Association)relSchema.getNext();
  }
  // All counters are zero only when every entry was null.
  if (counter[HASHA] == 0 && counter[HASA] == 0 &&
   counter[HASDENA] == 0 && counter[HASC] == 0 &&
   counter[HASDENC] == 0 && counter[HASHC] == 0 &&
   counter[AB] == 0) {
   return new PList();
  }
  int[][] TC = new int[7][];
  Association[][] RC = new Association[7][];
  if (counter[HASHA] > 0) {
   TC[HASHA] = new int[counter[HASHA]];
   RC[HASHA] = new Association[counter[HASHA]];
  }
  if (counter[HASA] > 0) {
   TC[HASA] = new int[counter[HASA]];
   RC[HASA] = new Association[counter[HASA]];
  }
  if (counter[HASDENA] > 0) {
   TC[HASDENA] = new int[counter[HASDENA]];
   RC[HASDENA] = new Association[counter[HASDENA]];
  }
  if (counter[HASC] > 0) {
   TC[HASC] = new int[counter[HASC]];
   RC[HASC] = new Association[counter[HASC]];
  }
  if (counter[HASDENC] > 0) {
   TC[HASDENC] = new int[counter[HASDENC]];
   RC[HASDENC] = new Association[counter[HASDENC]];
  }
  if (counter[HASHC] > 0) {
   TC[HASHC] = new int[counter[HASHC]];
   RC[HASHC] = new Association[counter[HASHC]];
  }
  if (counter[AB] > 0) {
   TC[AB] = new int[counter[AB]];
   RC[AB] = new Association[counter[AB]];
  }
  Association SC = new Association();
  Concept[] levels = new Concept[7];
  levels[HASHA] = new Concept(HASHA);
  levels[HASA] = new Concept(HASA);
  levels[HASDENA] = new Concept(HASDENA);
  levels[HASC] = new Concept(HASC);
  levels[HASDENC] = new Concept(HASDENC);
  levels[HASHC] = new Concept(HASHC);
  levels[AB] = new Concept(AB);
  int fill;
  int[] filling = new int[7];
  Concept c;
  reli = (Association)relSchema.getFirst();
  while (relSchema.hasCurrent()) {
   if (reli == null) {
    reli = (Association)relSchema.getNext();
    continue;
   }
   int k = relSchema.getType();
   int n = (int)reli.power();
   if (k == 0) {
    k = AB;
   } else if (k == 58) {
    k = HASHC;
   } else if (k == 62) {
    k = HASHA;
   } else {
    // Weights: a single-value class (HASC) uses its count in base, and a single-value attribute
    // (HASA) uses the size of the 59 link under its one 57 concept; the others use power().
    if (reli.getSense1() == 57) {
     if (n > 1) {
      k = HASDENC;
     } else {
      n = (int)base.power(reli);
      k = HASC;
     }
    } else {
     if (n > 1) {
      k = HASDENA;
     } else {
      k = HASA;
      c = reli.getIfOne(57);
      base.con(c);
      base.con(59);
      n = (int)base.power();
      base.uncon();
      base.uncon();
     }
    }
   }
   // Next free slot in level k. Two relations with the same weight get different slots under the
   // same weight node, so both are kept.
   fill = filling[k];
   // index the entry by level and weight so that the lighter relations come first
   SC.con(levels[k]).con(59).con(new Concept(n));
   SC.setConnect(59, new Concept(fill));
   SC.regain();
   TC[k][fill] = relSchema.getType();
   RC[k][fill] = reli;
   reli = (Association)relSchema.getNext();
   fill ++;
   filling[k] = fill;
  }
  PList RS = new PList();
  // Levels are read in index order 0 to 6, which is the order selectRelation relies on.
  for (int k = 0; k < filling.length; k++) {
   fill = filling[k];
   if (fill == 0) continue;
   SC.con(levels[k]).con(59);
   c = SC.getFirst(56);
   while (c != null) {
    SC.con();
    Association c1 = SC.getConnect(59);
    c = c1.getFirst(56);
    while (c != null) {
     // The slot number stored in SC indexes the parallel TC and RC arrays for the original type
     // and relation.
     int index = c.toInteger();
     reli = RC[k][index];
     RS.add(TC[k][index], reli);
     c = c1.getNext(56);
    }
    SC.uncon();
    c = SC.getNext(56);
   }
   SC.regain();
  }
  return RS;
 }

 /**
  * Starts from the first relation's result and narrows it by each later one through get(sc2, 57,
  * 121, 121), returning early once it is empty.
  */
 Association selectRelation0(Association CC,
 PList relList) throws IOException { Association sc3 = null;
  Long1 ci = Memory.init();
  Association reli = (Association)relList.getFirst();
  while (reli != null) {
   Association sc2 = selectRel1(CC, reli);
   if (sc3 == null) {
    sc3 = sc2;
   } else {
    sc3 = sc3.get(sc2, 57, 121, 121);
   }
   sc2 = null;
   Memory.control(ci, sc3, base, relList);
   if (!sc3.has()) {
    return sc3;
   }
   reli = (Association)relList.getNext();
  }
  return sc3;
 }

 Association selectRel(Association CC, Association reli)
 throws IOException { PList c1 = new PList();
  c1.add(59, reli);
  return base.getBy(CC, c1);
 }

 /**
  * Queries RA's connections to CC with CC's sense temporarily 64, and returns that when CC already
  * had sense 64. Otherwise it also queries with sense 57. CC's sense is restored after each query
  * because callers keep using CC. For sense 57, the part given by c1.get(c11End, 57, 64, 64, 0,
  * -1) is cleared from c1 and the rest is re-read from base. Nonempty results are merged into
  * c11End.
  */
 Association selectRel1(Association CC,
 Association RA) throws IOException { PList relList = new PList();
  relList.add(59, CC);
  int sense = CC.getSense();
  CC.setSense(64);
  Association c1 = base.getConnection(RA, relList);
  CC.setSense(sense);
  if (sense == 64) {
   return c1;
  }
  CC.setSense(57);
  Association c11End = base.getConnection(RA, relList);
  CC.setSense(sense);
  c1.setSense(sense);
  c11End.setSense(121);
  if (!c1.has()) {
   relList = null;
   return c11End;
  }
  if (sense == 57) {
   c1.clear(c1.get(c11End, 57, 64, 64, 0, -1));
   c1 = base.get(c1);
  }
  if (!c11End.has()) {
   relList = null;
   return c1;
  }
  c11End.set(c1);
  relList = null;
  return c11End;
 }

 /**
  * Stores CC's forward connections, then, for each entry with a denotation, a reverse connection
  * back to CC, using the denotation in place of a designated entry. selectSchema tests both of
  * these directions.
  */
 void insertRelation(Association CC,
 PList relList) throws IOException { base.setConnection(CC, relList);
  PList SC = new PList();
  SC.add(59, CC);
  Long1 ci = Memory.init();
  Association c = (Association)relList.getFirst();
  while (relList.hasCurrent()) {
   if (c != null && c.has() && c.hasDenotation()) {
    if (c.hasDesignation()) {
     c = c.getDenotation();
    }
    base.setConnection(c, SC);
    c = null;
    Memory.control(ci, CC, base, relList);
   }
   c = (Association)relList.getNext();
  }
 }

 /**
  * Clears all of CC's 59 connections and each reverse link, working at sense1 57. CC's original
  * sense is restored at the end.
  */
 void deleteRelation(Association CC)
 throws IOException { PList relList = new PList();
  relList.add(59, null);
  PList c1 = base.getConnectionList(CC, relList);
  int sense = CC.getSense();
  CC.setSense1(57);
  base.clearConnection(CC, c1);
  PList SC = new PList();
  SC.add(59, CC);
  Long1 ci = Memory.init();
  Association c = (Association)c1.getFirst();
  while (c1.hasCurrent()) {
   if (c != null && c.has() && c.hasDenotation()) {
    if (c.hasDesignation()) {
     c = c.getDenotation();
    }
    c.setSense1(57);
    base.clearConnection(c, SC);
    c = null;
    Memory.control(ci, CC, base, c1);
   }
   c = (Association)c1.getNext();
  }
  CC.setSense(sense);
 }

 /**
  * Same as the one-argument form but for the given relations; their sense1 is set to 57 and left
  * that way.
  */
 void deleteRelation(Association CC, PList relList)
 throws IOException { int sense = CC.getSense();
  CC.setSense1(57);
  Association reli = (Association)relList.getFirst();
  while (relList.hasCurrent()) {
   if (reli != null && reli.has()) {
    reli.setSense1(57);
   }
   reli = (Association)relList.getNext();
  }
  base.clearConnection(CC, relList);
  PList SC = new PList();
  SC.add(59, CC);
  Long1 ci = Memory.init();
  Association c = (Association)relList.getFirst();
  while (relList.hasCurrent()) {
   if (c != null && c.has() && c.hasDenotation()) {
    if (c.hasDesignation()) {
     c = c.getDenotation();
    }
    base.clearConnection(c, SC);
    c = null;
    Memory.control(ci, CC, base, relList);
   }
   c = (Association)relList.getNext();
  }
  CC.setSense(sense);
 }

 /**
  * If D is a class (sense1 57) and C is not, C is first registered in the class from D's last 57
  * connection. If both have sense0 64, D's 59 relations are copied to C. For class pairs, the
  * relations found under each D class are gathered, per C class, into sc2 and then stored through
  * pasteClassRelation.
  */
 void insertIdentity(Association C, Association D)
 throws IOException { Long1 ci = Memory.init();
  if (C.getSense1() != 57 && D.getSense1() == 57) {
   PList noun = new PList();
   noun.add(57, null);
   PList c1 = base.getConnectionList(D, 57, 64, noun);
   insertClass(C, (Association)c1.getLast());
   c1 = null;
   noun = null;
   Memory.control(ci, base, C, D);
  }
  PList relList = new PList();
  if (C.getSense0() == 64 && D.getSense0() == 64) {
   relList.add(59, null);
   PList c1 = base.getConnectionList(D, 57, 64, relList);
   insertRelation(C, c1);
   c1 = null;
   relList = null;
   Memory.control(ci, base, C, D);
  }
  if (D.getSense1() != 57) return;
  Concept c = C.getFirst(57);
  while (c != null) {
   base.con(c);
   if (!base.hasConnect(57)) {
    base.uncon();
    c = C.getNext(57);
    continue;
   }
   Association sc1 = base.getConnect(57);
   base.uncon();
   Association sc2 = new Association();
   // sc2 is positioned at c/57 so that the gathered entries keep C's class path.
   sc2.con(c).con(57);
   Concept c2 = D.getFirst(57);
   while (c2 != null) {
    base.con(c2);
    if (!base.hasConnect(57)) {
     base.uncon();
     c2 = D.getNext(57);
     continue;
    }
    base.con(57);
    copyClassRelation(sc1, sc2);
    base.uncon();
    base.uncon();
    Memory.control(ci, base, C, D, sc2);
    c2 = D.getNext(57);
   }
   if (sc2.has()) {
    pasteClassRelation(sc2);
   }
   sc2 = null;
   sc1 = null;
   Memory.control(ci, base, C, D);
   c = C.getNext(57);
  }
 }

 /**
  * Walks CC depth-first with base and DC moved to the same concept. Where base has a 57 concept
  * there, base's 59 connections are copied into DC, and DC is marked as a concept when base is
  * one. Each side's three con steps are undone by the uncon calls at the end.
  */
 void copyClassRelation(Association CC,
 Association DC) throws IOException { Long1 ci = Memory.init();
  Concept c = CC.getFirst(56);
  while (c != null) {
   base.con(c);
   DC.con(c);
   CC.con();
   if (CC.hasConnect(57)) {
    CC.con(57);
    base.con(57);
    DC.con(57);
    copyClassRelation(CC, DC);
    CC.uncon();
    base.uncon();
    DC.uncon();
   }
   if (!base.hasConcept(57)) {
    CC.uncon();
    base.uncon();
    DC.uncon();
    c = CC.getNext(56);
    continue;
   }
   if (base.hasConcept())
    DC.setConcept();
   base.con(59);
   DC.con(59);
   DC.set(base);
   base.uncon();
   DC.uncon();
   CC.uncon();
   base.uncon();
   DC.uncon();
   Memory.control(ci, base, CC, DC);
   c = CC.getNext(56);
  }
 }

 /**
  * Walks CC depth-first. Each entry with a 57 criterion is rebuilt from its trace and connected to
  * its 59 content, or, with no content but a criterion, only added to base.
  */
 void pasteClassRelation(Association CC)
 throws IOException { Association sc2 = null;
  Long1 ci = Memory.init();
  Concept c = CC.getFirst(56);
  while (c != null) {
   CC.con();
   if (CC.hasConnect(57)) {
    CC.con(57);
    pasteClassRelation(CC);
    CC.uncon();
   }
   if (!CC.hasCriterion(57)) {
    CC.uncon();
    c = CC.getNext(56);
    continue;
   }
   Trace t = CC.getConTrace();
   Concept cc = new Concept(t);
   sc2 = CC.getConnect(59);
   if (sc2.has()) {
    insertRel(cc, sc2);
   } else if (CC.hasCriterion()) {
    base.set(cc);
   }
   CC.uncon();
   sc2 = null;
   Memory.control(ci, base, CC);
   c = CC.getNext(56);
  }
 }

 void insertRel(Concept c,
 Association sc) throws IOException { Association sc1 = new Association();
  sc1.set(c);
  insertRel(sc1, sc);
 }

 /**
  * A null sc2 gives an empty relation list, so only CC's own forward connection call runs.
  */
 void insertRel(Association sc1,
 Association sc2) throws IOException { PList relList = new PList();
  if (sc2 != null)
   relList.add(59, sc2);
  insertRelation(sc1, relList);
 }

 /**
  * Mirror of insertIdentity that removes what it would add, using deleteRelation and
  * cutClassRelation. It has no class-registration step.
  */
 void deleteIdentity(Association C, Association D)
 throws IOException { PList relList = new PList();
  Long1 ci = Memory.init();
  if (C.getSense0() == 64 && D.getSense0() == 64) {
   relList.add(59, null);
   PList c1 = base.getConnectionList(D, 57, 64, relList);
   deleteRelation(C, c1);
   c1 = null;
   relList = null;
   Memory.control(ci, base, C, D);
  }
  if (D.getSense1() != 57) return;
  Concept c = C.getFirst(57);
  while (c != null) {
   base.con(c);
   if (!base.hasConnect(57)) {
    base.uncon();
    c = C.getNext(57);
    continue;
   }
   Association sc1 = base.getConnect(57);
   base.uncon();
   Association sc2 = new Association();
   sc2.con(c).con(57);
   Concept c2 = D.getFirst(57);
   while (c2 != null) {
    base.con(c2);
    if (!base.hasConnect(57)) {
     base.uncon();
     c2 = D.getNext(57);
     continue;
    }
    base.con(57);
    copyClassRelation(sc1, sc2);
    base.uncon();
    base.uncon();
    Memory.control(ci, base, C, D, sc2);
    c2 = D.getNext(57);
   }
   if (sc2.has()) {
    cutClassRelation(sc2);
   }
   sc2 = null;
   sc1 = null;
   Memory.control(ci, base, C, D);
   c = C.getNext(57);
  }
 }

 /**
  * Mirror of pasteClassRelation: removes the relations, or the bare concept, that paste would have
  * stored.
  */
 void cutClassRelation(Association CC)
 throws IOException { Association sc2 = null;
  Long1 ci = Memory.init();
  Concept c = CC.getFirst(56);
  while (c != null) {
   CC.con();
   if (CC.hasConnect(57)) {
    CC.con(57);
    cutClassRelation(CC);
    CC.uncon();
   }
   if (!CC.hasCriterion(57)) {
    CC.uncon();
    c = CC.getNext(56);
    continue;
   }
   Trace t = CC.getConTrace();
   Concept cc = new Concept(t);
   sc2 = CC.getConnect(59);
   if (sc2.has()) {
    deleteRel(cc, sc2);
   } else if (CC.hasCriterion()) {
    base.clear(cc);
   }
   CC.uncon();
   sc2 = null;
   Memory.control(ci, base, CC);
   c = CC.getNext(56);
  }
 }

 void deleteRel(Concept c,
 Association sc) throws IOException { Association sc1 = new Association();
  sc1.set(c);
  deleteRel(sc1, sc);
 }

 void deleteRel(Association sc1,
 Association sc2) throws IOException { PList relList = new PList();
  relList.add(59, sc2);
  deleteRelation(sc1, relList);
 }

 /**
  * Without a class set, collects at the top level; otherwise repeats the collection under each
  * class's 57 link and mirrors the class path in D.
  */
 Association selectLevelInterval
 (Association C, Concept c1, Concept c2)
 throws IOException { Association D = new Association();
  if (C == null) {
   selectLevelInterval(c1, c2, D);
   return D;
  }
  Long1 ci = Memory.init();
  Concept c = C.getFirst(57);
  while (c != null) {
   base.con(c).con(57);
   D.con(c).con(57);
   selectLevelInterval(c1, c2, D);
   base.uncon().uncon();
   D.uncon().uncon();
   Memory.control(ci, base, C, D);
   c = C.getNext(57);
  }
  return D;
 }

 /**
  * Adds to D the concepts from c1 to c2 inclusive, by compare order, walking base's 56 sequence.
  * When c1 is absent, the walk steps on until a concept compares at or above c1. c1 after c2
  * yields nothing. A null c1 starts from the first concept and skips isNone entries; a null c2
  * removes the upper bound.
  */
 void selectLevelInterval
 (Concept c1, Concept c2, Association D)
 throws IOException { Long1 ci = Memory.init();
  int k = -1;
  Concept c = null;
  if (c1 != null && c2 != null) {
   k = compare(c1, c2);
   if (k > 0) return;
   c = base.get(c1);
   if (c == null) {
    c = base.getNext(56);
    while (c != null) {
     if (compare(c, c1) >= 0) break;
     Memory.control(ci, base, D);
     c = base.getNext(56);
    }
    if (c == null) return;
   }
   while (c != null) {
    if (compare(c, c2) > 0) return;
    D.set(c);
    Memory.control(ci, base, D);
    c = base.getNext(56);
   }
   return;
  } if (c1 == null) {
   c = base.getFirst(56);
   while (c != null) {
    if (c.isNone()) {
     c = base.getNext(56);
     continue;
    }
    if (compare(c, c2) > 0) return;
    D.set(c);
    Memory.control(ci, base, D);
    c = base.getNext(56);
   }
   return;
  } c = base.get(c1);
  if (c == null) {
   c = base.getNext(56);
   while (c != null) {
    if (compare(c, c1) >= 0) break;
    Memory.control(ci, base, D);
    c = base.getNext(56);
   }
  }
  while (c != null) {
   D.set(c);
   Memory.control(ci, base, D);
   c = base.getNext(56);
  }
 }

 /**
  * With both bounds, the last of D1 and the first of D2 are compared as strings. If D1 ends after
  * D2 starts, D1.get(D2) is returned. Otherwise D holds both sets plus every concept strictly
  * between them in base's 57 order; for example, "b" and "e" over a to e add c and d. With only
  * D1, everything after its last concept is added; with only D2, everything before its first.
  */
 Association selectInterval(Association C, Association D1, Association D2)
 throws IOException { Association D = new Association();
  Long1 ci = Memory.init();
  if (D1 != null && D2 != null) {
   Concept c1 = D1.getLast(57);
   Concept c2 = D2.getFirst(57);
   int k = (c1.toString()).compareTo(c2.toString());
   if (k > 0) {
    return D1.get(D2);
   }
   D.set(D1).set(D2);
   if (k != 0) {
    Concept c = base.get(c1);
    c = base.getNext(57);
    while (c != null) {
     if (c.equals(c2)) break;
     D.set(c);
     Memory.control(ci, base, D, D1, D2);
     c = base.getNext(57);
    }
   }
   return D;
  } if (D1 != null) {
   D.set(D1);
   if (C == null || C == PN.aNull) {
    Concept c1 = D1.getLast(57);
    selectInterval0(c1, D);
   } else {
    Concept c1 = C.getFirst(57);
    while (c1 != null) {
     base.con(c1);
     if (base.hasConnect(57)) {
      base.con(57);
      D1.con(c1).con(57);
      Concept c2 = D1.getLast(57);
      if (c2 != null) {
       D.con(c1).con(57);
       selectInterval0(c2, D);
      }
     }
     base.regain();
     D1.regain();
     D.regain();
     Memory.control(ci, base, D, D1);
     c1 = C.getNext(57);
    }
   }
   return D;
  }
  D.set(D2);
  if (C == null || C == PN.aNull) {
   Concept c2 = D2.getFirst(57);
   selectInterval1(c2, D);
  } else {
   Concept c2 = C.getFirst(57);
   while (c2 != null) {
    base.con(c2);
    if (base.hasConnect(57)) {
     base.con(57);
     D2.con(c2).con(57);
     Concept c1 = D2.getFirst(57);
     D.con(c2).con(57);
     selectInterval1(c1, D);
    }
    base.regain();
    D2.regain();
    D.regain();
    Memory.control(ci, base, D, D2);
    c2 = C.getNext(57);
   }
  }
  return D;
 }

 /**
  * Positions the cursor at c1, then collects every later 57 concept. c1 itself is not added here.
  */
 void selectInterval0
 (Concept c1, Association D)
 throws IOException { if (c1 == null) return;
  Concept c = base.get(c1, 57);
  Long1 ci = Memory.init();
  c = base.getNext(57);
  while (c != null) {
   D.set(c);
   Memory.control(ci, base, D);
   c = base.getNext(57);
  }
 }

 /**
  * Collects from the first 57 concept up to, but not including, c2. The positioning result is not
  * used.
  */
 void selectInterval1
 (Concept c2, Association D)
 throws IOException { if (c2 == null) return;
  Concept c = base.get(c2, 57);
  Long1 ci = Memory.init();
  c = base.getFirst(57);
  while (c != null) {
   if (c.equals(c2)) break;
   D.set(c);
   Memory.control(ci, base, D);
   c = base.getNext(57);
  }
 }

 /**
  * Positive when c1 sorts after c2, as Concept.compareTo defines it.
  */
 int compare(Concept c1, Concept c2) {
  return c1.compareTo(c2);
 }
 Association selectCValue(Association C)
 throws IOException { PList relList = new PList();
  relList.add(57, new Association());
  return base.getConnection(C, 57, relList);
 }

 /**
  * Closes the store when the object is collected.
  */
 protected void finalize() throws IOException {
  base.close();
 }
 /**
  * Returns login1's code unchanged; only a positive code triggers a pending rebuild.
  */
 int login(Concept service, Concept pass, Concept user)
 throws IOException { int ok = login1(service, pass, user);
  if (ok > 0) {
   if (needRenew) {
    openNew();
    needRenew = false;
   }
  }
  return ok;
 }
 /**
  * Returns 1 when access is allowed, -3 for an unknown user, -2 for a wrong password and -1 for a
  * service the user may not use; each negative code also closes base. A store with no "$User"
  * entries lets anyone in. The emptyString entry under "$User" applies to every user whose service
  * is listed in it or who has the emptyString wildcard. A password is checked only when the user
  * has a "$Password" list.
  */
 int login1(Concept service, Concept pass, Concept user)
 throws IOException { base.uncon().uncon();
  base.con("$User").con(57);
  if (!base.has()) {
   base.regain();
   return 1;
  }
  Concept emptyString = new Concept("\"\"");
  base.con(emptyString).con(59);
  if (base.has()) {
   base.con("$Service").con(57);
   if (base.has(service) || base.has(emptyString)) {
    base.regain();
    return 1;
   }
   base.uncon().uncon();
  }
  base.uncon().uncon();
  if (!base.has(user)) {
   base.regain();
   base.close();
   return -3;
  }
  base.con(user).con(59);
  base.con("$Password").con(57);
  if (base.has()) {
   if (!base.has(pass)) {
    base.regain();
    base.close();
    return -2;
   }
  }
  base.uncon().uncon();
  base.con("$Service").con(57);
  if (!base.has(service) && !base.has(emptyString)) {
   base.regain();
   base.close();
   return -1;
  }
  base.regain();
  return 1;
 }
 boolean hasUsers() throws IOException {
  return base.has("$User");
 }
 /**
  * Gathers the "$User", "$Password" and "$Service" parts into one Association, which openNew
  * restores after deleting the store.
  */
 Association getUsers() throws IOException {
  Association U = new Association();
  base.see("$User");
  copyClassRelation(U);
  base.see("$Password");
  copyClassRelation(U);
  base.see("$Service");
  copyClassRelation(U);
  base.see();
  return U;
 }
 /**
  * Copies from base's current view rather than from a given class, skipping isNone entries.
  * Otherwise it follows the same rules as the two-argument form, with D descended in step.
  */
 void copyClassRelation(Association D) throws IOException {
  Long1 ci = Memory.init();
  Concept c = base.getFirst(56);
  while (c != null) {
   if (c.isNone()) {
    c = base.getNext(56);
    continue;
   }
   base.con();
   D.con(c);
   if (base.hasConnect(57)) {
    base.con(57);
    D.con(57);
    copyClassRelation(D);
    base.uncon();
    D.uncon();
   }
   if (!base.hasConcept(57)) {
    base.uncon();
    D.uncon();
    c = base.getNext(56);
    continue;
   }
   if (base.hasConcept())
    D.setConcept();
   base.con(59);
   D.con(59);
   D.set(base);
   base.uncon();
   D.uncon();
   base.uncon();
   D.uncon();
   Memory.control(ci, base, D);
   c = base.getNext(56);
  }
 }
 /**
  * Stores the copied user classes back through pasteClassRelation.
  */
 void setUsers(Association D) throws IOException {
  pasteClassRelation(D);
 }
}
