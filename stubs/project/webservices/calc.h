// Sample header of the example project: one service operation for soapcpp2.
//gsoap ns service name: calc
//gsoap ns service namespace: urn:calc
//gsoap ns service location: http://localhost:8080
int ns__add(double a, double b, double *result);
