/*
 * Holds a connect code that Association.testConnect checks before storing it.
 */
package sav.z;

class Connector {

	int connect;

	Connector(int connect){
		Association.testConnect(connect);
		this.connect = connect;
	}
	
	int code() {
		return connect;
	}

}
