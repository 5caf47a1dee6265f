package Sav.Processor;

import java.io.IOException;

/**
 * Subclass of IOException, so it is caught along with any other IOException.
 */
public class IncompatibleDataException extends IOException {
/*
        Исключение при попытке открыть файл
    с несовместимыми данными.
*/

    public IncompatibleDataException(){
        super();
    }
    public IncompatibleDataException(String e){
        super(e);
    }
}
