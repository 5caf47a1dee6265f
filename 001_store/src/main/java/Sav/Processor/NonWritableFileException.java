package Sav.Processor;

import java.io.IOException;

/**
 * Checked, as an IOException, so callers handling I/O errors also catch it.
 */
public class NonWritableFileException extends IOException {
/*
        Исключение при попытке вносить изменения
    в файл, недоступный для записи.
*/

    public NonWritableFileException(){
        super();
    }
    public NonWritableFileException(String e){
        super(e);
    }
}
