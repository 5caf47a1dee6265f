package Sav.Processor;

import java.io.IOException;

/**
 * Checked, as an IOException, so callers handling I/O errors also catch it.
 */
public class NonReadableFileException extends IOException {
/*
        Исключение при попытке читать из файла,
    недоступного для чтения.
*/

    public NonReadableFileException(){
        super();
    }
    public NonReadableFileException(String e){
        super(e);
    }
}
