/*
 * Checked exception that keeps its cause in its own field rather than in Throwable's, so a cause
 * can be given only through a constructor.
 */
package com.jalretra;

public class ProformaException extends Exception {
    private Throwable cause = null;
    
    public ProformaException(Throwable cause){
        super();
        this.cause = cause;
    }
    
    public ProformaException(String msg, Throwable cause){
        super(msg);
        this.cause = cause;
    }
    
    /**
     * The cause stays null with this constructor.
     */
    public ProformaException(String msg){
        super(msg);
    }
    
    public Throwable getCause(){
        return(this.cause);
    }
    
    /**
     * Returns the same value as getCause.
     */
    public Throwable getSource(){
        return(this.getCause());
    }
    
    /**
     * @throws IllegalStateException always
     */
    public Throwable initCause(Throwable cause){
        throw new IllegalStateException();
    }
}
