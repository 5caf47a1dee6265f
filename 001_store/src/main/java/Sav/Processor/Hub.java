package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

/**
 * Ties a root node to its data file. Observers are notified and then detached on every reset.
 */
public class Hub extends Observable {
/*
        Страница данных: связывает свой Cursor с файлом,
    по которому работает этот Cursor, и оповещает
    наблюдателей при сбросе.
*/
    TrieNode node;
    DataFile fileStore;
    long state = 0;
    int observation = 0;

    Hub() {

        fileStore = new DataFile(this);
        node = new TrieNode(this);

    }

    Hub(String s, boolean writable)
                    throws IOException {

        fileStore = new DataFile(this,s,writable);
        node = new TrieNode(this);
        // If the file did not open, the node is left as freshly created.
        if (fileStore.raf == null) return;
            // если файл не открыт,
            // то сразу выходим
        node.childCount = -1;
        node.data = fileStore.readBlock(0);
        // читаем 0-ой блок заголовка главной страницы файла
        Int1 i = new Int1(0);
        // readSize returns the offset and puts the size into i. Block 0 gets address 0.
        node.offset = PN.readSize(node.data,0,i);
        // в 0-ом блоке содержится размер
        node.size = i.value;
        node.address = 0;
        // 0-ая страница получает фиктивный адрес 0

    }

    void reset(){

        setChanged();
        notifyObservers();
        deleteObservers();
        state = 0;

    }

    boolean setUp(){

        // Counts setups. If the counter overflows, for example Long.MAX_VALUE + 1, which becomes
        // Long.MIN_VALUE, the hub resets and reports false.
        if (++state > 0)
            return true;
        else {
            reset();
            return false;
        }
    }

    void open() throws IOException {

        fileStore.open();
        node.ensureLoaded();
    }

    void open(boolean b) throws IOException {

        fileStore.setWritable(b);
        node.ensureLoaded();

    }

    void close() throws IOException  {

        // A node with no children is deleted rather than written.
        if (node.childCount == 0){
            // если страница является удаляемой
            delete();
            return;
        }
        // The node is written before the file is closed.
        node.writeNodeSelf();
        fileStore.close();
        // A negative address means the page was already closed. The later steps then put only the
        // encoded address in a 4-byte buffer and set address to -1.
        if (node.address < 0) return;
        // страница уже закрыта
        node.release();
        // освобождаем блок
        node.data = new byte[4];
        // 4 байта под код адреса
        node.offset = 0;
        node.size = PN.writeAddress(node.address,node.data,0);
        node.address = -1;
        // это признак закрытой страницы
        reset();

    }

    boolean delete() throws IOException {

        // If the file cannot be deleted, the node and the observers are left untouched.
        if (!fileStore.delete()){
            return false;
        }
        node.reset();
        reset();
        return true;

    }

    void save() throws IOException {

        node.writeNodeSelf();

    }


    void store() throws IOException {
        // сохранение страницы; при успехе - сброс

        if (node.commit())
            reset();

    }

    void restore() throws IOException {
        // возврат страницы к зафиксированному
        // состоянию; при успехе - сброс

        if (node.storeAddressOnly())
            reset();
    }

    File getFile(){
        return fileStore.getFile();
    }

    String getPath(){
        return fileStore.getPath();
    }

    String getAbsolutePath(){
        return fileStore.getAbsolutePath();
    }
}
