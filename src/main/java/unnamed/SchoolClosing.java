/*
 * Name and status of one closing, fixed at construction; equals compares names only, so two
 * entries with the same name but different statuses are equal.
 */
package unnamed;

public final class SchoolClosing {
	private String name;
	private String status;
	
	public SchoolClosing(String name, String status) {
		this.name = name;
		this.status = status;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getStatus() {
		return status;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof SchoolClosing)) {
			return false;
		} else {
			SchoolClosing another = (SchoolClosing)o;
			
			return name.equals(another.name);
		}
	}
}
