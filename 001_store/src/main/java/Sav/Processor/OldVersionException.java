package Sav.Processor;

import java.io.IOException;

/**
 * Checked, as an IOException, so callers handling I/O errors also catch it.
 */
public class OldVersionException extends IOException {
/*
        Исключение при попытке открыть файл
    устаревшей версии.
*/

    public OldVersionException(){
        super();
    }
    public OldVersionException(String e){
        super(e);
    }
}
