/*
 * Keeps a baseline of used heap in a Long1 and, before costly work, checks whether use has grown
 * past that baseline by OUT_EXTENSION. Only then do the control overloads save the given nodes or
 * associations with commit or store. They then call optimize, which runs the garbage collector and
 * moves the baseline. The first node or association argument must be non-null; later single
 * arguments may be null and are skipped.
 */
package Sav.Processor;

import java.io.IOException;

public class Memory {
/*
        Контроль оперативной памяти. init() запоминает
    объём занятой памяти в объекте Long1, а control()
    перед дорогостоящей операцией при заметном росте
    занятой памяти сохраняет переданные объекты и
    выполняет сборку мусора.
*/

    public static Long1 init(){

        // Used heap is the memory the runtime has claimed minus what is still free in it.
        Runtime rt = Runtime.getRuntime();
        long tot = rt.totalMemory();
        long fr = rt.freeMemory();
        return new Long1(tot-fr);

    }

    /**
     * Returns true when used heap exceeds baseline plus OUT_EXTENSION. Otherwise, if use has
     * fallen more than IN_EXTENSION below the baseline, it lowers the baseline by IN_EXTENSION.
     * With PN's 2000000 and half of that, and a baseline of 10000000: 12500000 used gives true,
     * while 8500000 used returns false and sets the baseline to 9000000.
     */
    public static boolean filled(Long1 tm){

        // проверка, пора ли очищать оперативную память

        Runtime rt = Runtime.getRuntime();
        long tot = rt.totalMemory();
        long fr = rt.freeMemory();
        long used = tot-fr;
        if (used > tm.value+PN.OUT_EXTENSION)
            return true;
            // сборку мусора начинаем только
            // при заметном росте занятой памяти
        else if (used < tm.value-PN.IN_EXTENSION)
            tm.value -= PN.IN_EXTENSION;
        return false;
    }

    /**
     * After collection, raises the baseline by IN_EXTENSION only if use is still above baseline
     * plus OUT_EXTENSION minus IN_EXTENSION. For example, a baseline of 10000000 with 11200000
     * used after gc becomes 11000000, while 10500000 used leaves it unchanged.
     */
    public static void optimize(Long1 tm){

        // оптимизация оперативной памяти

        Runtime rt = Runtime.getRuntime();
        rt.gc();
        long tot = rt.totalMemory();
        long fr = rt.freeMemory();
        long used = tot-fr;
        if (used > tm.value+PN.OUT_EXTENSION-PN.IN_EXTENSION)
            tm.value += PN.IN_EXTENSION;
    }

    /**
     * Only collects garbage when the limit is passed; nothing is saved.
     */
    public static void control(Long1 tm)  throws IOException {

        // проверка, пора ли сохранять промежуточные результаты
        // и очищать оперативную память

        if (!filled(tm))
            return;
        optimize(tm);
    }

    /**
     * Same check, but when the limit is passed the node is committed first, so its state is saved
     * before the collector runs.
     */
    public static void control(Long1 tm,TrieNode node)  throws IOException {

        if (!filled(tm))
            return;
        node.commit();
        optimize(tm);
    }

    public static void control(Long1 tm,TrieNode node1,TrieNode node2)  throws IOException {

        if (!filled(tm))
            return;
        node1.commit();
        if (node2 != null)
            node2.commit();
        optimize(tm);
    }

    public static void control(Long1 tm,TrieNode node1,TrieNode node2,TrieNode node3) throws IOException {

        if (!filled(tm))
            return;
        node1.commit();
        if (node2 != null)
            node2.commit();
        if (node3 != null)
            node3.commit();
        optimize(tm);
    }

    /**
     * Commits the node, then each non-null TrieNode in the list. It walks a clone, so the caller's
     * list keeps its cursor position.
     */
    public static void control(Long1 tm,TrieNode node, PList pl) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        node.commit();
        pl = (PList)pl.clone();
        TrieNode c = (TrieNode)pl.getFirst();
        // The walk ends once getNext runs off the tail and the clone's cursor becomes null.
        while (pl.hasCurrent()){
            if (b) return;
            if (c != null)
                c.commit();
            c = (TrieNode)pl.getNext();
            if (b) break;
        }
        optimize(tm);
    }

    /**
     * Like the single-list form, but also walks a clone of the second list after the first.
     */
    public static void control(Long1 tm,TrieNode node, PList pl1, PList pl2) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        node.commit();
        pl1 = (PList)pl1.clone();
        TrieNode c = (TrieNode)pl1.getFirst();
        while (pl1.hasCurrent()){
            if (b) return;
            if (c != null)
                c.commit();
            c = (TrieNode)pl1.getNext();
            if (b) break;
        }
        // pl1 is reused to hold the clone of pl2, since the first clone is no longer needed.
        pl1 = (PList)pl2.clone();
        TrieNode c1 = (TrieNode)pl1.getFirst();
        while (pl1.hasCurrent()){
            if (b) return;
            if (c1 != null)
                c1.commit();
            c1 = (TrieNode)pl1.getNext();
            if (b) break;
        }
        optimize(tm);
    }

    /**
     * Commits two nodes, the second optional, then the list members.
     */
    public static void control(Long1 tm,TrieNode node1,TrieNode node2, PList pl) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        node1.commit();
        if (node2 != null)
            node2.commit();
        pl = (PList)pl.clone();
        TrieNode c = (TrieNode)pl.getFirst();
        while (pl.hasCurrent()){
            if (b) return;
            if (c != null)
                c.commit();
            c = (TrieNode)pl.getNext();
            if (b) break;
        }
        optimize(tm);
    }

    /**
     * Association counterpart of the node overloads: store takes the place of commit, with the
     * same threshold check and collection.
     */
    public static void control(Long1 tm,Association aso)  throws IOException {

        if (!filled(tm))
            return;
        aso.store();
        optimize(tm);
    }

    /**
     * Stores each non-null association in argument order before collecting.
     */
    public static void control(Long1 tm,Association aso1,Association aso2)  throws IOException {

        if (!filled(tm))
            return;
        aso1.store();
        if (aso2 != null)
            aso2.store();
        optimize(tm);
    }

    public static void control(Long1 tm,Association aso1,Association aso2,Association aso3)  throws IOException {

        if (!filled(tm))
            return;
        aso1.store();
        if (aso2 != null)
            aso2.store();
        if (aso3 != null)
            aso3.store();
        optimize(tm);
    }

    public static void control(Long1 tm,Association aso1,Association aso2,Association aso3,Association aso4)  throws IOException {

        if (!filled(tm))
            return;
        aso1.store();
        if (aso2 != null)
            aso2.store();
        if (aso3 != null)
            aso3.store();
        if (aso4 != null)
            aso4.store();
        optimize(tm);
    }

    /**
     * Stores the association, then each non-null Association in a clone of the list, leaving the
     * caller's cursor untouched.
     */
    public static void control(Long1 tm,Association aso, PList pl) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        aso.store();
        pl = (PList)pl.clone();
        Association c = (Association)pl.getFirst();
        while (pl.hasCurrent()){
            if (b) return;
            if (c != null)
                c.store();
            c = (Association)pl.getNext();
            if (b) break;
        }
        optimize(tm);
    }

    /**
     * Two associations, the second optional, then the list members.
     */
    public static void control(Long1 tm, Association aso1, Association aso2, PList pl) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        aso1.store();
        if (aso2 != null)
            aso2.store();
        pl = (PList)pl.clone();
        Association c = (Association)pl.getFirst();
        while (pl.hasCurrent()){
            if (b) return;
            if (c != null)
                c.store();
            c = (Association)pl.getNext();
            if (b) break;
        }
        optimize(tm);
    }
    /**
     * Three associations, the last two optional, then the list members.
     */
    public static void control(Long1 tm, Association aso1, Association aso2, Association aso3, PList pl) throws IOException {

        boolean b = TrieNode.debugFlag;
        if (!filled(tm))
            return;
        aso1.store();
        if (aso2 != null)
            aso2.store();
        if (aso3 != null)
            aso3.store();
        pl = (PList)pl.clone();
        Association c = (Association)pl.getFirst();
        while (pl.hasCurrent()){
            if (b) return;
            if (c != null)
                c.store();
            c = (Association)pl.getNext();
            if (b) break;
        }
        optimize(tm);
    }

}
