/*
 * Nests a Classroom whose name defaults to Class A, and a Student subclass.
 */
package com.garvivex.core;

public class Test {

    public static class Student extends Classroom{
        private String name;

    }

    public static class Classroom{
        private String name = "Class A";

        Classroom(){
        }
    }

}
