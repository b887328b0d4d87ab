/*
 * Defines an entry point whose main method does nothing.
 */
package be.ac.garvevex.bsb.parsers.vdp;

public class VDPGeneraPreparer {
	
	public static void main(String[] args){
	}
}
