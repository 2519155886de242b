package com.rentemex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from this package, so beans must live under com.rentemex.
 */
@SpringBootApplication
public class ChileafApplication {

	public static void main(String[] args) {
		SpringApplication.run(ChileafApplication.class, args);
	}

}
