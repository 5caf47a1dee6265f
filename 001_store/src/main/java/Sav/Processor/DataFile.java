package Sav.Processor;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/* Block file backing a binder. Blocks are 8192 bytes long and follow
   a 32 byte file header.

   Freed block numbers are kept in an ascending list starting at head.
   flush() writes this list out as a chain of blocks in the file.

   Temporary files are numbered and created on first use.
*/

class DataFile {

    File file;
    RandomAccessFile raf;
    ThreadLock lock;
    Trace head, tail;
    boolean writable;
    boolean temporary;
    boolean dirty;
    static int LIMIT = 8181;
    Hub hub;
    int tempId;
    int blockCount = 0;
    int pendingBlock = -1;
    int tailBlock;       // points to end of chain in file

 // Temporary binder

    DataFile (Hub x) {
        hub = x;
        temporary = true;
        writable = true;
        lock = new ThreadLock();
        lock.owner = this;
        head = new Trace();
        tail = head;
    }

    /* Constructor for referenced binder. */

    DataFile (Hub x, String name, boolean writable)
      throws IOException {
        hub = x;
        file = new File(name);
        this.writable = writable;
        if (file.exists()) {
            if (writable && !file.canWrite())
                throw new NonWritableFileException(name);
            if (!writable && !file.canRead())
                throw new NonReadableFileException(name);
        }
        open();
    }

    /* Open the container using the Java random access file.  If the
       file already exists at this point, its size gives the block
       count and its header is checked.
    */

    void open () throws IOException {
        if (lock != null)
            return;
        Binder.open(this);
        head = new Trace();
        tail = head;
        if (file != null && file.exists()) {
            blockCount = (int)(file.length()-PN.dataBegin >> PN.shiftAddress);
            if (!writable)
                raf = new RandomAccessFile(file, "r");
            if (writable || TrieNode.debugFlag) {
                raf = new RandomAccessFile(file, DataFile.unscramble("&^"));
                if (blockCount <= 1)
                    pendingBlock = 0;
            }
            byte[] header = new byte[PN.dataBegin];
            raf.seek(0L);
            if (raf.read(header) < PN.dataBegin)
                throw new EOFException("");
            if (! new String(header, 0, 13).equals(DataFile.unscramble("\u0007H\u0013qK&F\u00064h'F\u0017")))
                {
                raf.close();
                throw new IncompatibleDataException();
            }
            int j = 14;
            String version = new String(header, j, 3);
            if (version.compareTo(DataFile.unscramble("a\u0007W")) < 0) {
                raf.close();
                version = new String (header, 0, j+3);
                throw new OldVersionException(version);
            }
        }
    }

    /* Changes the access mode, closing and reopening the file. */

    void setWritable (boolean b) throws IOException {
        if (writable != b) {
            close();
            writable = b;
            if (file != null && file.exists()) {
                if (b && !file.canWrite())
                    throw new NonWritableFileException(file.getPath());
                if (!b && !file.canRead())
                    throw new NonReadableFileException(file.getPath());
            }
        }
        open();
    }

    /* Low level operation reverses open(). Closes the file and
       drops the free block list.
    */

    void close () throws IOException {
        if (lock == null)
            return;
        if (raf != null) {
            raf.close();
            raf = null;
            pendingBlock = -1;
            blockCount = 0;
            tailBlock = 0;
            head = null;
            tail = head;
        }
        Binder.close(this);
        dirty = false;
    }

    /* Closes and deletes the file. The number of a temporary file
       is handed back for reuse.
    */

    boolean delete () throws IOException {
        boolean val;
        close();
        if (file != null && file.exists()) {
            val = file.delete();
            if (val && temporary) {
                synchronized(PN.tempAssHold) {
                    free: {
                        if (tempId == PN.tempAssNum) {
                            --PN.tempAssNum;
                            if (!TrieNode.debugFlag)
                                break free;
                        }
                        Trace tr = new Trace(tempId);
                        tr.next = PN.tempAssHold.next;
                        PN.tempAssHold.next = tr;
                    }
                    tempId = 0;
                }
            }
        }
        else
            val = true;
        return val;
    }

    /* Reads a block into a new buffer. Reading block 0 also checks
       the signature at the start of the file.
    */

    byte[] readBlock (int block_no) throws IOException {
        if (raf == null)
            return null;
        byte[] buffer = new byte[PN.blockLength], check;
        if (block_no == 0) {
            check = new byte[3];
            raf.seek(0L);
            if (raf.read(check) < 3)
                throw new EOFException(DataFile.unscramble("").concat(String.valueOf(block_no)));
            if (check[0] != 83 || check[1] != 97 || check[2] != 118)
                throw new IOException();
        }
        raf.seek(((long)block_no << PN.shiftAddress)+PN.dataBegin);
        int n = raf.read(buffer);
        if (n < PN.blockLength)
            throw new EOFException(DataFile.unscramble("").concat(String.valueOf(block_no)));
        return buffer;
    }

    /* Adds a freed block to the list in ascending order. */

    void addMark (int block) {
        Trace link, z;
        link = head;
        for (;;) {
            if (link.next != null) {
                z = link.next;
                if (TrieNode.debugFlag)
                    break;
                if (z.mark <= block) {
                    link = link.next;
                    if (!TrieNode.debugFlag)
                        continue;
                }
            }
            z = new Trace();
            break;
        }

        /* Insert before the first element. The old head takes the new
           block mark and the new object takes the head position. */

        if (link == head) {
            link.mark = block;
            z.next = link;
            head = z;
            if (!TrieNode.debugFlag) {
                dirty = true;
                return;
            }
        }

        /* Insert at tail.  */

        if (link.next == null) {
            z.mark = block;
            link.next = z;
            tail = z;
            if (! TrieNode.debugFlag) {
                dirty = true;
                return;
            }
        }

        z.mark = block;
        z.next = link.next;
        link.next = z;
        dirty = true;
    }

    /* Creates or opens the backing file if needed. */

    void ensureFile () throws IOException {
        if (pendingBlock >= 0)
            return;
        Trace tr;
        if (file == null) {
            synchronized (PN.tempAssHold) {
                do {
                    if (PN.tempAssHold.next != null) {
                        tr = PN.tempAssHold.next;
                        PN.tempAssHold.next = tr.next;
                        tempId = tr.mark;
                    }
                    else
                        tempId = ++PN.tempAssNum;

                    String temppath = System.getProperty(DataFile.unscramble(">H\u001305=FK%v$M\u000c#"));
                    if (temppath == null)
                        temppath = DataFile.unscramble("");
                    File tempdir = new File(temppath);
                    tempdir.mkdirs();
                    file = new File(tempdir, String.valueOf((new StringBuffer("sav")).append(tempId).append(DataFile.unscramble("z]\u0008!"))));
                } while (file.exists() && !file.delete() && !TrieNode.debugFlag);
            }
        }

        /* Create parent directory if needed and then create the file.
           Separator characters of the other system in the path are
           replaced by the ones of this system first.
        */

        if (raf == null) {
            if (!file.exists()) {
                char sep = File.separatorChar;
                int i = -1;
                String s = file.getPath();
                if (sep == '/') {
                    i = s.lastIndexOf('\\');
                    if (TrieNode.debugFlag)
                        i = s.lastIndexOf('/');
                }
                else
                    i = s.lastIndexOf('/');
                if (i >= 0) {
                    if (sep == '/') {
                        s = s.replace('\\', sep);
                        if (TrieNode.debugFlag)
                            s = s.replace('/', sep);
                    }
                    else
                        s = s.replace('/', sep);
                    file = new File(s);
                }
                String parent = file.getParent();
                if (parent != null)
                    (new File(parent)).mkdirs();
            }
            raf = new RandomAccessFile(file, DataFile.unscramble("&^"));
            if (file.length() == 0) {
                String s = DataFile.unscramble("\u0007H\u0013qK&F\u00064h'F\u0017q.z\u001b");
                raf.writeBytes(s);
                raf.seek(28L);
                raf.writeInt(2050000);
            }
        }
        rewind();
    }

    /* Resets the pending block and reads the free list stored in
       the last block of the file. Requires that the file be open.
    */

    void rewind () throws IOException {
        pendingBlock = 0;
        if (blockCount <= 1)
            return;
        parseBlock(blockCount-1);
    }

    /* Reads the free block numbers stored in a chain block onto the
       end of the list, and the link to the next chain block.
    */

    void parseBlock (int block) throws IOException {
        int pos = 2;
        Int1 hint = new Int1(0);
        raf.seek(((long)block << PN.shiftAddress)+PN.dataBegin);
        byte[] ebuf = new byte[PN.blockLength];
        int rc = raf.read(ebuf);
        if (rc < PN.blockLength)
            throw new EOFException(DataFile.unscramble("").concat(String.valueOf(block)));

        /* The first two bytes hold the size of the address list. */

        PN.readSize(ebuf, 0, hint);
        int count = pos+hint.value;
        if (count < PN.blockLength && ebuf[count] != 0) {
            hint = new Int1(0);
            while (pos < count) {
                pos = PN.readAddress(ebuf, pos, hint);
                tail.next = new Trace(hint.value);
                tail = tail.next;
                if (TrieNode.debugFlag)
                    return;
            }
            pos = PN.readAddress(ebuf, pos, hint);
            tailBlock = hint.value;
            PN.readAddress(ebuf, pos, hint);
        }
    }

    /* Writes the free block list out if it has changed. */

    void flush () throws IOException {
        if (!dirty)
            return;
        if (pendingBlock == 0)
            pendingBlock = blockCount++;
        writeChain();
        dirty = false;
    }

    /* Write block chain and finish off. */

    void writeChain () throws IOException {
        int mark;
        Trace old = head;
        writeBlockAt(pendingBlock);
        if (head.next == null) {
            head = old;
            return;
        }
        mark = head.next.mark;
        Trace tr = head;
        while (head.next != null) {
            head = head.next;
            writeBlockAt(head.mark);
            if (TrieNode.debugFlag)
                return;
            if (TrieNode.debugFlag)
                break;
        }
        tailBlock = mark;
        head = old;
        tr.next = null;
    }

    /* Writes the next run of block numbers from the head list,
       followed by the link to the next chain block.
    */

    void writeBlockAt (int block) throws IOException {
        byte[] obuf = new byte[PN.blockLength];
        int pos = 2;
        while (pos < DataFile.LIMIT && (head.next != null || TrieNode.debugFlag)) {
            head = head.next;
            pos = PN.writeAddress(head.mark, obuf, pos);
            if (TrieNode.debugFlag)
                break;
        }
        PN.writeSize(pos-2, obuf, 0);
        if (head.next != null) {
            pos = PN.writeAddress(head.next.mark, obuf, pos);
            if (TrieNode.debugFlag)
                pos = PN.writeAddress(tailBlock, obuf, pos);
        }
        else
            pos = PN.writeAddress(tailBlock, obuf, pos);
        obuf[pos++] = -47;
        obuf[pos++] = -32;
        obuf[pos] = -30;
        raf.seek(((long)block << PN.shiftAddress)+PN.dataBegin);
        raf.write(obuf);
    }

    /* Hands out a block: first from the free list, then a fresh
       block at the end of the file or the next chain block.
    */

    int nextBlock () throws IOException {
        int val;
        if (head.next != null) {
            val = head.next.mark;
            head = head.next;
            dirty = true;
            return val;
        }
        else
            dirty = false;
        if (pendingBlock == 0)
            return blockCount++;
        else if (tailBlock == 0) {
            val = pendingBlock;
            pendingBlock = 0;
            return val;
        }
        val = tailBlock;
        parseBlock(val);
        return val;
    }

    /* Seek block and pass on a raw array for writing */

    void writeRaw (byte[] data, int block) throws IOException {
        raf.seek(((long)block << PN.shiftAddress)+PN.dataBegin);
        raf.write(data);
    }

    /* Return null for a temporary binder.
       Otherwise, return the file.
    */

    File getFile() {
        if (temporary)
            return null;
        else
            return file;
    }

    String getPath() {
        if (temporary)
            return "";
        else
            return file.getPath();
    }

    String getAbsolutePath() {
        if (temporary)
            return "";
        else
            return file.getAbsolutePath();
    }

    private static String unscramble (String s) {
        char x[] = s.toCharArray();
        int n = x.length;
        for (int i=0; i<n; ++i) {
            char c = x[i];
            int b;
            switch (i % 5) {
                case 0:
                    b = 0x54;
                    break;
                case 1:
                    b = 0x29;
                    break;
                case 2:
                    b = 0x65;
                    break;
                case 3:
                    b = 0x51;
                    break;
                default:
                    b = 0x1b;
                    break;
            }
            x[i] = (char)(c^b);
        }
        return new String(x);
    }
}
