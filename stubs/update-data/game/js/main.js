console.log("game scripts, version 2");
